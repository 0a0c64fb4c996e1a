// Stand-in for the Java plug-in's PsiClass: a Java class with its fields, methods and inner classes.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

public interface PsiClass extends PsiNameIdentifierOwner, PsiDocCommentOwner {
  PsiMethod[] getMethods();

  PsiClass[] getInnerClasses();

  PsiField[] getFields();

  boolean isEnum();

  @Nullable String getQualifiedName();

  PsiClass @NotNull [] getSupers();

  @Nullable PsiReferenceList getExtendsList();

  @Nullable PsiReferenceList getImplementsList();
}
