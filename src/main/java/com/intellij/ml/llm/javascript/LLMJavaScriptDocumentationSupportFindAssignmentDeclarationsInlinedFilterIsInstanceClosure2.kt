/*
 * Type-test predicate usable as a filter, true only for JavaScript assignment expressions; null
 * and other values give false.
 */
package com.intellij.ml.llm.javascript

import com.intellij.lang.javascript.psi.JSAssignmentExpression

object LLMJavaScriptDocumentationSupportFindAssignmentDeclarationsInlinedFilterIsInstanceClosure2 : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean {
    return it is JSAssignmentExpression
  }
}
