package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/**
 * Common type of the PSI elements of JavaScript and its dialects.
 */
public interface JSElement extends PsiElement {
}
