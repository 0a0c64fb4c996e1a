// Stand-in for the Java plug-in's PsiJavaCodeReferenceElement: a reference to a class, package or member in Java code.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiJavaCodeReferenceElement extends PsiElement, PsiReference {
  @Nullable String getReferenceName();

  @Nullable String getQualifiedName();
}
