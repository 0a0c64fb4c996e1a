/*
 * Predicate matching PSI comment elements when filtering an element's descendants.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.psi.PsiComment

object InlineCodeCompletionResponseProcessorBaseRemoveCommentsInlinedDescendantsOfTypeDefaultClosure : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean {
    return it is PsiComment
  }
}
