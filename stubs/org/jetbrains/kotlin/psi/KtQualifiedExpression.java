// Stand-in for the Kotlin plug-in's KtQualifiedExpression: a dot or safe-call expression such as a.b.
package org.jetbrains.kotlin.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KtQualifiedExpression extends KtExpression {
  @NotNull KtExpression getReceiverExpression();

  @Nullable KtExpression getSelectorExpression();
}
