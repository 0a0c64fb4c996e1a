// Stand-in for the Kotlin plug-in's KtBlockExpression: a block of statements in braces.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface KtBlockExpression extends KtExpression {
  @Nullable PsiElement getLBrace();

  @NotNull List<KtExpression> getStatements();
}
