package com.intellij.lang.javascript.psi;

/**
 * A declaration that has a name of its own in the code.
 */
public interface JSPsiNamedElementBase extends JSNamedElement {
}
