// Stand-in for the Java plug-in's LambdaUtil: lambda helpers over Java types.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public final class LambdaUtil {
  private LambdaUtil() {
  }

  /**
   * The parameter list with the functional interface's parameter types spelled out; the stand-in
   * type carries no parameter types, so no such list can be written and the result is null.
   */
  public static @Nullable String createLambdaParameterListWithFormalTypes(@Nullable PsiType functionalInterfaceType,
                                                                          PsiLambdaExpression lambdaExpression,
                                                                          boolean checkApplicability) {
    return null;
  }
}
