// Stand-in for the Python plug-in's PyRecursiveElementVisitor: visits an element and its descendants, with calls for Python calls and references.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

public class PyRecursiveElementVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    if (element instanceof PyCallExpression call) visitPyCallExpression(call);
    else if (element instanceof PyReferenceExpression reference) visitPyReferenceExpression(reference);
    else element.acceptChildren(this);
  }

  public void visitPyCallExpression(@NotNull PyCallExpression node) {
    node.acceptChildren(this);
  }

  public void visitPyReferenceExpression(@NotNull PyReferenceExpression node) {
    node.acceptChildren(this);
  }
}
