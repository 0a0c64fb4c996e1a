/*
 * Type-test predicate usable as a filter, matching PSI elements that own a name identifier; null
 * and other values give false.
 */
package com.intellij.ml.llm.javascript

import com.intellij.psi.PsiNameIdentifierOwner

object LLMJavaScriptDocumentationSupportFindDocTargetsInSelectionInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean {
    return it is PsiNameIdentifierOwner
  }
}
