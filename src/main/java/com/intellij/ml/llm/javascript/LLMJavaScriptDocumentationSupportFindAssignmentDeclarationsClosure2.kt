/*
 * Maps an assignment expression to its definition expression, the left-hand target being assigned,
 * or null when the assignment exposes none.
 */
package com.intellij.ml.llm.javascript

import com.intellij.lang.javascript.psi.JSAssignmentExpression
import com.intellij.lang.javascript.psi.JSDefinitionExpression

internal object LLMJavaScriptDocumentationSupportFindAssignmentDeclarationsClosure2 : (JSAssignmentExpression) -> JSDefinitionExpression? {
  override fun invoke(it: JSAssignmentExpression): JSDefinitionExpression? {
    return it.definitionExpression
  }
}
