package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a destructuring property node.
 */
public interface JSDestructuringProperty extends JSElement {
  /** True for the rest property of a pattern: {a, ...rest}. */
  boolean isRest();

  /** The variable or the nested pattern the property binds; null where it has none. */
  @Nullable PsiElement getDestructuringElement();

  /** The name of the property the pattern reads: the b of {b: c} and of {b}; null for the rest property. */
  @Nullable String getName();
}
