package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.Nullable;

/**
 * A JavaScript element that has a name: a function, class, variable, property.
 */
public interface JSNamedElement extends PsiNamedElement, JSElement {
  @Override
  @Nullable String getName();
}
