package com.intellij.lang.javascript.psi;

/**
 * An element that stands on its own in source order: a statement, a declaration, a class member.
 */
public interface JSSourceElement extends JSElement {
}
