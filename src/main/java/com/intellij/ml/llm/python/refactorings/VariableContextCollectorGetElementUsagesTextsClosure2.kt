/*
 * Maps a Python reference expression to its surrounding context element by delegating to a
 * receiver held as Any.
 */
package com.intellij.ml.llm.python.refactorings

import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyReferenceExpression

// Bound reference to VariableContextCollector::getContextForReference
internal class VariableContextCollectorGetElementUsagesTextsClosure2(private val receiver: Any) : Function1<PyReferenceExpression, PsiElement?> {
  override fun invoke(reference: PyReferenceExpression): PsiElement? {
    // The cast throws if receiver is not a VariableContextCollector; a null result is passed
    // through as is.
    return (receiver as VariableContextCollector).getContextForReference(reference)
  }
}
