package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/**
 * An element type evaluation meets as a qualifier: an expression whose members are read (`a` in `a.b`, `a["b"]` or `a.b()`).
 * Framework handlers are asked for the types they add to it (JSFrameworkSpecificHandler.getAdditionalTypes).
 */
public interface JSReferenceItem extends PsiElement {
}
