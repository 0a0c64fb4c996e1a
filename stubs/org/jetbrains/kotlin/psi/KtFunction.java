// Stand-in for the Kotlin plug-in's KtFunction: a named Kotlin function or constructor with its body.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.Nullable;

public interface KtFunction extends KtDeclaration, PsiNameIdentifierOwner, KtCallableDeclaration {
  @Nullable KtExpression getBodyExpression();

  @Nullable KtBlockExpression getBodyBlockExpression();

  boolean hasBlockBody();
}
