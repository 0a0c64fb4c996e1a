package com.intellij.lang.javascript.service.protocol;

/**
 * The body of a language service answer, read from JSON into a class of its own.
 */
public interface JSLanguageServiceResponse {
}
