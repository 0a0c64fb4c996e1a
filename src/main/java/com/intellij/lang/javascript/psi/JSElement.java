package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayFactory;
import org.jetbrains.annotations.Nullable;

/**
 * Common type of the PSI elements of JavaScript and its dialects.
 */
public interface JSElement extends PsiElement {
  ArrayFactory<JSElement> ARRAY_FACTORY = JSElement[]::new;

  /** The name the element declares; null for an element without one. */
  default @Nullable String getName() {
    return null;
  }
}
