// Stand-in for the Kotlin plug-in's KtDeclarationWithInitializer: a declaration with an initializer expression.
package org.jetbrains.kotlin.psi;

import org.jetbrains.annotations.Nullable;

public interface KtDeclarationWithInitializer extends KtDeclaration {
  @Nullable KtExpression getInitializer();
}
