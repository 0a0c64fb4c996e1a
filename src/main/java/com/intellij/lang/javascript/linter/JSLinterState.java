package com.intellij.lang.javascript.linter;

/**
 * The settings of one linter as its configuration stores them; each linter's state class implements it.
 */
public interface JSLinterState {
}
