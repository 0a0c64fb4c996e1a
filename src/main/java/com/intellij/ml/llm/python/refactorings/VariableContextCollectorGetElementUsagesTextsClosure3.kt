/*
 * Turns a usage's context element into a pair of the element with references renamed to the new
 * name and the context's original indent string.
 */
package com.intellij.ml.llm.python.refactorings

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.jetbrains.python.psi.PyIndentUtil

internal class VariableContextCollectorGetElementUsagesTextsClosure3(private val element: PsiNamedElement, private val newVariableName: String) : Function1<PsiElement, Pair<PsiElement, String>> {
  override fun invoke(context: PsiElement): Pair<PsiElement, String> {
    // A null element name is replaced by an empty string before it is passed as the old name.
    return Pair(VariableContextCollector.replaceReferenceExpressions(context, element.name ?: "", newVariableName), PyIndentUtil.getElementIndent(context))
  }
}
