// Stand-in for the Java plug-in's PsiClass: a Java class with its fields, methods and inner classes.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

public interface PsiClass extends PsiNameIdentifierOwner, PsiDocCommentOwner, PsiMember {
  PsiMethod[] getMethods();

  PsiClass[] getInnerClasses();

  PsiField[] getFields();

  boolean isEnum();

  @Nullable String getQualifiedName();

  PsiClass @NotNull [] getSupers();

  @Nullable PsiReferenceList getExtendsList();

  @Nullable PsiReferenceList getImplementsList();

  PsiField @NotNull [] getAllFields();

  PsiMethod @NotNull [] getAllMethods();

  PsiMethod @NotNull [] getConstructors();

  @Nullable PsiClass getSuperClass();

  @Nullable PsiElement getLBrace();

  @Nullable PsiElement getRBrace();

  @Nullable PsiMethod findMethodBySignature(PsiMethod patternMethod, boolean checkBases);

  @Nullable PsiField findFieldByName(String name, boolean checkBases);

  PsiMethod @NotNull [] findMethodsByName(String name, boolean checkBases);

  @Nullable PsiClass findInnerClassByName(String name, boolean checkBases);
}
