package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

/**
 * A type that knows the declarations it was built from.
 */
public interface JSTypeWithDeclarations extends JSType {
  @NotNull Collection<PsiElement> getDeclarations();
}
