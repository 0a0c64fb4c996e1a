// Stand-in for the Kotlin plug-in's KtParameter: a parameter of a function, constructor or lambda.
package org.jetbrains.kotlin.psi;

import org.jetbrains.annotations.Nullable;

public interface KtParameter extends KtCallableDeclaration, KtValVarKeywordOwner {
  boolean hasValOrVar();

  @Nullable KtExpression getDefaultValue();
}
