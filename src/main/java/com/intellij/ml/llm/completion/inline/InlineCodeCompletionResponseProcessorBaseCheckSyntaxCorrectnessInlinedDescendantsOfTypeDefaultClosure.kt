/*
 * Predicate matching PSI error elements; checkSyntaxCorrectness uses it to find syntax errors in a
 * block.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.psi.PsiErrorElement

object InlineCodeCompletionResponseProcessorBaseCheckSyntaxCorrectnessInlinedDescendantsOfTypeDefaultClosure : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean {
    return it is PsiErrorElement
  }
}
