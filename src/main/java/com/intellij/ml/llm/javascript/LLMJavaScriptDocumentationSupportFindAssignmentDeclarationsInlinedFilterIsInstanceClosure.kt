/*
 * Type-test predicate usable as a filter, true only for JavaScript expression statements; null and
 * other values give false.
 */
package com.intellij.ml.llm.javascript

import com.intellij.lang.javascript.psi.JSExpressionStatement

object LLMJavaScriptDocumentationSupportFindAssignmentDeclarationsInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean {
    return it is JSExpressionStatement
  }
}
