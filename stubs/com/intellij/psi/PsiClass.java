// Stand-in for the Java plug-in's PsiClass: a Java class with its fields, methods and inner classes.
package com.intellij.psi;

public interface PsiClass extends PsiNameIdentifierOwner, PsiDocCommentOwner {
  PsiMethod[] getMethods();

  PsiClass[] getInnerClasses();

  PsiField[] getFields();

  boolean isEnum();
}
