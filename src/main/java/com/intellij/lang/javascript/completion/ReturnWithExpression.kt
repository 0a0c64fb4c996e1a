/*
 * Singleton predicate accepting only return statements that carry a value expression.
 */
package com.intellij.lang.javascript.completion

import com.intellij.lang.javascript.psi.JSReturnStatement

internal object ReturnWithExpression : (JSReturnStatement) -> Boolean {
  override fun invoke(s: JSReturnStatement): Boolean {
    return s.expression != null
  }
}
