// Stand-in for the JSP plug-in's EL visitor: the EL callbacks the project's EL PSI dispatches to.
package com.intellij.psi.jsp.el;

import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

public class ELElementVisitor extends PsiElementVisitor {
  public void visitELExpression(@NotNull ELExpression expression) {
    visitElement(expression);
  }

  public void visitELExpressionHolder(@NotNull ELExpressionHolder holder) {
    visitELExpression(holder);
  }

  public void visitELBinaryExpression(@NotNull ELBinaryExpression expression) {
    visitELExpression(expression);
  }
}
