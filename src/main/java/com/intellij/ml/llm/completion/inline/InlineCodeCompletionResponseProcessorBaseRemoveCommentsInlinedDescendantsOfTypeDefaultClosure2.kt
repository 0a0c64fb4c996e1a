/*
 * Predicate matching PSI whitespace elements when filtering an element's descendants.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.psi.PsiWhiteSpace

object InlineCodeCompletionResponseProcessorBaseRemoveCommentsInlinedDescendantsOfTypeDefaultClosure2 : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean {
    return it is PsiWhiteSpace
  }
}
