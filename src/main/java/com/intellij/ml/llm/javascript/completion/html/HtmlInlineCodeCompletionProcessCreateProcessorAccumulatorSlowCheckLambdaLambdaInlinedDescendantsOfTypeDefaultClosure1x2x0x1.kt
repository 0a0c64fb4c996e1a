/*
 * A predicate that is true only for PsiErrorElement instances; the HTML accumulator uses it to
 * find syntax errors.
 */
package com.intellij.ml.llm.javascript.completion.html

import com.intellij.psi.PsiErrorElement

object HtmlInlineCodeCompletionProcessCreateProcessorAccumulatorSlowCheckLambdaLambdaInlinedDescendantsOfTypeDefaultClosure1x2x0x1 : (Any?) -> Boolean {
  override fun invoke(it: Any?) = it is PsiErrorElement
}
