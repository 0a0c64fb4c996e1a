package com.intellij.lang.javascript.psi;

/**
 * A variable that is a class field.
 */
public interface JSFieldVariable extends JSVariable {
}
