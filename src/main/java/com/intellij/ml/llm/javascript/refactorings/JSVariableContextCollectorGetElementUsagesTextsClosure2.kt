/*
 * Makes getContextForReference usable as a function value. The receiver must be a
 * JSVariableContextCollector, or the cast throws ClassCastException on the first call.
 */
package com.intellij.ml.llm.javascript.refactorings

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.psi.PsiElement

// Bound reference to JSVariableContextCollector.getContextForReference
internal class JSVariableContextCollectorGetElementUsagesTextsClosure2(private val receiver: Any) :
  (JSReferenceExpression) -> PsiElement? {
  override fun invoke(p0: JSReferenceExpression): PsiElement? {
    return (receiver as JSVariableContextCollector).getContextForReference(p0)
  }
}
