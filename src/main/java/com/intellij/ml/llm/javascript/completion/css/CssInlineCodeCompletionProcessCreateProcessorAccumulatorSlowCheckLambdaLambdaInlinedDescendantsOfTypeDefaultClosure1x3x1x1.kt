/*
 * A function object that returns true exactly when its argument is a PsiErrorElement.
 */
package com.intellij.ml.llm.javascript.completion.css

import com.intellij.psi.PsiErrorElement

object CssInlineCodeCompletionProcessCreateProcessorAccumulatorSlowCheckLambdaLambdaInlinedDescendantsOfTypeDefaultClosure1x3x1x1 : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean {
    return it is PsiErrorElement
  }
}
