// Stand-in for the Kotlin plug-in's KtTreeVisitorVoid: visits a Kotlin element and its descendants, with calls for calls, references and supertypes.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Only three element kinds get visit methods here, while the Kotlin plug-in's visitor has one per
 * element kind.
 */
public class KtTreeVisitorVoid extends PsiElementVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    if (element instanceof KtCallExpression call) visitCallExpression(call);
    else if (element instanceof KtReferenceExpression reference) visitReferenceExpression(reference);
    else if (element instanceof KtSuperTypeListEntry entry) visitSuperTypeListEntry(entry);
    else element.acceptChildren(this);
  }

  public void visitCallExpression(@NotNull KtCallExpression expression) {
    visitReferenceExpression(expression);
  }

  public void visitReferenceExpression(@NotNull KtReferenceExpression expression) {
    expression.acceptChildren(this);
  }

  public void visitSuperTypeListEntry(@NotNull KtSuperTypeListEntry specifier) {
    specifier.acceptChildren(this);
  }
}
