// Stand-in for the Kotlin plug-in's KtProperty: a val or var declaration.
package org.jetbrains.kotlin.psi;

import org.jetbrains.annotations.Nullable;

public interface KtProperty extends KtVariableDeclaration, KtDeclarationWithInitializer, KtValVarKeywordOwner {
  boolean isMember();

  @Nullable KtExpression getDelegateExpressionOrInitializer();
}
