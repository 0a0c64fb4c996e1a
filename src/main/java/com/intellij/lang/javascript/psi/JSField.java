package com.intellij.lang.javascript.psi;

/**
 * A field of a class or an object type.
 */
public interface JSField extends JSVariable {
}
