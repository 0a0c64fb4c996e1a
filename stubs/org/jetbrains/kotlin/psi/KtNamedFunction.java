// Stand-in for the Kotlin plug-in's KtNamedFunction: a Kotlin "fun" declaration.
package org.jetbrains.kotlin.psi;
import org.jetbrains.annotations.Nullable;

public interface KtNamedFunction extends KtFunction {
  @Nullable KtBlockExpression getBodyBlockExpression();
}
