// Stand-in for the Java plug-in's PsiMethod: a method or constructor in Java code.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

public interface PsiMethod extends PsiNameIdentifierOwner, PsiDocCommentOwner, PsiModifierListOwner, PsiMember {
  @Nullable PsiClass getContainingClass();

  @Nullable PsiCodeBlock getBody();

  @NotNull PsiModifierList getModifierList();

  @Override
  @NotNull String getName();

  boolean isConstructor();

  @Nullable PsiTypeElement getReturnTypeElement();

  @NotNull PsiParameterList getParameterList();

  @NotNull PsiReferenceList getThrowsList();
}
