// Stand-in for the host platform's PsiQualifiedReference: a reference with an optional qualifier (a.b).
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiQualifiedReference extends PsiReference {
  @Nullable PsiElement getQualifier();

  @Nullable String getReferenceName();
}
