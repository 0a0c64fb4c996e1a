package com.intellij.lang.javascript;

/**
 * Marks a language injector that puts JavaScript into its hosts.
 */
public interface JSTargetedInjector {
}
