package com.intellij.lang.javascript.service;

/**
 * Marks a command whose answer may be kept and handed out again for the same request.
 */
public interface JSLanguageServiceCacheableCommand {
}
