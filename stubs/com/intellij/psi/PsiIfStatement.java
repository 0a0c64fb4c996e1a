// Stand-in for the Java plug-in's PsiIfStatement: an if statement with its condition and branches.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiIfStatement extends PsiStatement {
  @Nullable PsiExpression getCondition();

  @Nullable PsiStatement getThenBranch();

  @Nullable PsiStatement getElseBranch();

  @Nullable PsiElement getRParenth();
}
