// Stand-in for the Java plug-in's PsiLambdaExpression: a Java lambda with its parameter list.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiLambdaExpression extends PsiExpression {
  @NotNull PsiParameterList getParameterList();

  boolean hasFormalParameterTypes();

  @Nullable PsiType getFunctionalInterfaceType();
}
