package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a function property node.
 */
public interface JSFunctionProperty extends JSProperty, JSFunction {
  /** The name the property gives the function. */
  @Override
  default @Nullable String getName() {
    return JSProperty.super.getName();
  }

  @Override
  default @Nullable PsiElement getNameIdentifier() {
    return JSProperty.super.getNameIdentifier();
  }
}
