package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a function expression node.
 */
public interface JSFunctionExpression extends JSExpression, JSFunction, JSNamedExpression {
  /** The name written in the expression itself ({@code f} of {@code function f() {}}); null for an anonymous function. */
  default @Nullable PsiElement getOwnNameIdentifier() {
    return JSFunction.super.getNameIdentifier();
  }

  /**
   * What the function is the value of: the variable or property it initializes, or the target of the assignment
   * ({@code a.b} in {@code a.b = function() {}}); null for a bare expression such as a call argument.
   */
  default @Nullable PsiElement getElementAssignedTo() {
    PsiElement parent = getParent();
    while (parent instanceof JSParenthesizedExpression) parent = parent.getParent();
    if (parent instanceof JSVariable || parent instanceof JSProperty) return parent;
    if (parent instanceof JSAssignmentExpression) return ((JSAssignmentExpression)parent).getDefinitionExpression();
    return null;
  }
}
