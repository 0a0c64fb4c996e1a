package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayFactory;

/**
 * Common type of the PSI elements of JavaScript and its dialects.
 */
public interface JSElement extends PsiElement {
  ArrayFactory<JSElement> ARRAY_FACTORY = JSElement[]::new;
}
