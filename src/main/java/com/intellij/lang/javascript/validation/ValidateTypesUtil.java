package com.intellij.lang.javascript.validation;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Type rules the JavaScript checkers share.
 */
public final class ValidateTypesUtil {
  private ValidateTypesUtil() {
  }

  /**
   * Reports an equality comparison whose operand types have no value in common, so that it is always false (always true for
   * {@code !=} and {@code !==}). Loose equality converts its operands in JavaScript, so {@code ==} and {@code !=} are checked only in
   * TypeScript; operands of unknown type are never reported.
   */
  public static void checkTypesInComparison(@NotNull JSBinaryExpression node, @NotNull JSTypeChecker checker) {
    IElementType sign = node.getOperationSign();
    if (sign != JSTokenTypes.EQEQEQ && sign != JSTokenTypes.NEQEQ &&
        !((sign == JSTokenTypes.EQEQ || sign == JSTokenTypes.NE) && DialectDetector.isTypeScript(node))) {
      return;
    }
    JSExpression left = node.getLOperand();
    JSExpression right = node.getROperand();
    JSType leftType = left != null ? JSResolveUtil.getExpressionJSType(left) : null;
    JSType rightType = right != null ? JSResolveUtil.getExpressionJSType(right) : null;
    if (leftType == null || rightType == null ||
        JSResolveUtil.isAssignableJSType(leftType, rightType, null) || JSResolveUtil.isAssignableJSType(rightType, leftType, null)) {
      return;
    }
    boolean alwaysTrue = sign == JSTokenTypes.NE || sign == JSTokenTypes.NEQEQ;
    checker.getReporter().registerProblem(node, null, JavaScriptBundle.message(
      alwaysTrue ? "javascript.incompatible.types.comparison.always.true" : "javascript.incompatible.types.comparison.always.false",
      leftType.getTypeText(), rightType.getTypeText()), null);
  }
}
