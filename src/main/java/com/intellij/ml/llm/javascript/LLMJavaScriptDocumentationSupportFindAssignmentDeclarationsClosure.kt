/*
 * Maps an expression statement to the expression it wraps, giving null when the statement holds no
 * expression.
 */
package com.intellij.ml.llm.javascript

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSExpressionStatement

internal object LLMJavaScriptDocumentationSupportFindAssignmentDeclarationsClosure : (JSExpressionStatement) -> JSExpression? {
  override fun invoke(it: JSExpressionStatement): JSExpression? {
    return it.expression
  }
}
