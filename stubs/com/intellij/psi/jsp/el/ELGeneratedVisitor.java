// Stand-in for the JSP plug-in's generated EL visitor: one callback per EL PSI type, each handing on to the more general one.
package com.intellij.psi.jsp.el;

import org.jetbrains.annotations.NotNull;

/**
 * One callback per EL PSI type: the six binary kinds hand on to visitELBinaryExpression and the
 * others to visitELExpression, which ends in visitElement.
 */
public class ELGeneratedVisitor extends ELElementVisitor {
  public void visitELAssignmentExpression(@NotNull ELAssignmentExpression o) {
    visitELExpression(o);
  }

  public void visitELConditionalExpression(@NotNull ELConditionalExpression o) {
    visitELExpression(o);
  }

  public void visitELDataList(@NotNull ELDataList o) {
    visitELExpression(o);
  }

  public void visitELFunctionCallExpression(@NotNull ELFunctionCallExpression o) {
    visitELExpression(o);
  }

  public void visitELLambdaExpression(@NotNull ELLambdaExpression o) {
    visitELExpression(o);
  }

  public void visitELParenthesizedExpression(@NotNull ELParenthesizedExpression o) {
    visitELExpression(o);
  }

  public void visitELSelectExpression(@NotNull ELSelectExpression o) {
    visitELExpression(o);
  }

  public void visitELSemicolonExpression(@NotNull ELSemicolonExpression o) {
    visitELExpression(o);
  }

  public void visitELSetConstructionExpression(@NotNull ELSetConstructionExpression o) {
    visitELExpression(o);
  }

  public void visitELSliceExpression(@NotNull ELSliceExpression o) {
    visitELExpression(o);
  }

  public void visitELUnaryExpression(@NotNull ELUnaryExpression o) {
    visitELExpression(o);
  }

  public void visitELVariable(@NotNull ELVariable o) {
    visitELExpression(o);
  }

  public void visitELBinaryAdditionExpression(@NotNull ELBinaryAdditionExpression o) {
    visitELBinaryExpression(o);
  }

  public void visitELBinaryAndExpression(@NotNull ELBinaryAndExpression o) {
    visitELBinaryExpression(o);
  }

  public void visitELBinaryEqualityExpression(@NotNull ELBinaryEqualityExpression o) {
    visitELBinaryExpression(o);
  }

  public void visitELBinaryMultiplyExpression(@NotNull ELBinaryMultiplyExpression o) {
    visitELBinaryExpression(o);
  }

  public void visitELBinaryOrExpression(@NotNull ELBinaryOrExpression o) {
    visitELBinaryExpression(o);
  }

  public void visitELBinaryRelationalExpression(@NotNull ELBinaryRelationalExpression o) {
    visitELBinaryExpression(o);
  }
}
