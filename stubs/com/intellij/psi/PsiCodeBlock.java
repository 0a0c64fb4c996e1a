// Stand-in for the Java plug-in's PsiCodeBlock: a braced block of Java statements.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiCodeBlock extends PsiElement {
  @Nullable PsiElement getFirstBodyElement();

  @Nullable PsiElement getLastBodyElement();

  @Nullable PsiElement getLBrace();
}
