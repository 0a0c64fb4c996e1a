// Stand-in for the Kotlin plug-in's KtIfExpression: an if expression with its condition and branches.
package org.jetbrains.kotlin.psi;

import org.jetbrains.annotations.Nullable;

public interface KtIfExpression extends KtExpression {
  @Nullable KtExpression getCondition();

  @Nullable KtExpression getThen();

  @Nullable KtExpression getElse();
}
