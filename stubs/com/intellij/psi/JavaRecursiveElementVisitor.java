// Stand-in for the Java plug-in's JavaRecursiveElementVisitor: visits an element and its descendants, with calls for Java references.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class JavaRecursiveElementVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    if (element instanceof PsiReferenceExpression expression) visitReferenceExpression(expression);
    else if (element instanceof PsiJavaCodeReferenceElement reference) visitReferenceElement(reference);
    else element.acceptChildren(this);
  }

  public void visitReferenceExpression(@NotNull PsiReferenceExpression expression) {
    expression.acceptChildren(this);
  }

  public void visitReferenceElement(@NotNull PsiJavaCodeReferenceElement reference) {
    reference.acceptChildren(this);
  }
}
