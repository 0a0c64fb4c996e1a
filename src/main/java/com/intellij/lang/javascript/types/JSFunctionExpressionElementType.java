package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSFunctionExpression;

import org.jetbrains.annotations.NotNull;

/**
 * The indexing rule of function expressions, which the dialects' function expression element types share.
 */
public final class JSFunctionExpressionElementType {
  private JSFunctionExpressionElementType() {
  }

  /**
   * A function expression goes into the symbol index when it has a name of its own or is the value of what it is
   * assigned to (a variable, a property, the target of an assignment); a bare one, such as a call argument, does not.
   */
  public static boolean shouldIndexFunctionExpression(@NotNull JSFunctionExpression psi) {
    return psi.getName() != null || psi.getElementAssignedTo() != null;
  }
}
