// Stand-in for the Kotlin plug-in's KtCallExpression: a call such as f(x).
package org.jetbrains.kotlin.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface KtCallExpression extends KtReferenceExpression {
  @Nullable KtExpression getCalleeExpression();

  @NotNull List<KtValueArgument> getValueArguments();

  @NotNull List<KtLambdaArgument> getLambdaArguments();
}
