package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface JSReferenceExpression extends JSExpression {
  /** The expression before the dot, or null for an unqualified name. */
  @Nullable JSExpression getQualifier();

  /** The name leaf after the qualifier. */
  @Nullable PsiElement getReferenceNameElement();
}
