package com.intellij.lang.javascript.psi;

/**
 * A function: declaration, expression, method or accessor.
 */
public interface JSFunction extends JSFunctionItem {
}
