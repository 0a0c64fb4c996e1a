/*
 * Turns a context element into text with createContextString. It passes the element's current
 * name, or an empty string when the name is null, plus the new name.
 */
package com.intellij.ml.llm.javascript.refactorings

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement

internal class JSVariableContextCollectorGetElementUsagesTextsClosure3(private val element: PsiNamedElement, private val newVariableName: String) :
  (PsiElement) -> String {
  override fun invoke(context: PsiElement): String {
    return JSVariableContextCollector.createContextString(context, element.name ?: "", newVariableName)
  }
}
