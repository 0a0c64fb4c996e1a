/*
 * Type-test predicate usable as a filter, matching only JSDoc comments; null and any other value
 * give false.
 */
package com.intellij.ml.llm.javascript

import com.intellij.lang.javascript.psi.jsdoc.JSDocComment

object LLMJavaScriptDocumentationSupportFindDocFallbackInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean {
    return it is JSDocComment
  }
}
