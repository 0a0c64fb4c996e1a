package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.psi.PsiElement;

/**
 * A package (the namespace of a package statement), as an element of its own.
 */
public interface JSPackage extends PsiElement {
}
