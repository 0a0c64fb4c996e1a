package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a index signature node.
 */
public interface TypeScriptIndexSignature extends TypeScriptTypeMember {
  /** The name of the key parameter ({@code key} in {@code [key: string]: T}). */
  @Nullable PsiElement getParameterNameElement();

  /** The type of the key parameter. */
  @Nullable JSType getMemberParameterType();

  /** The type of the values. */
  @Nullable JSType getMemberType();
}
