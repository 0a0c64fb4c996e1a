/*
 * Renders each (context, indent) pair from the previous step into the final usage text, with the
 * new variable name.
 */
package com.intellij.ml.llm.python.refactorings

import com.intellij.psi.PsiElement

internal class VariableContextCollectorGetElementUsagesTextsClosure4(private val newVariableName: String) : Function1<Pair<PsiElement, String>, String> {
  override fun invoke(pair: Pair<PsiElement, String>): String {
    val (context, indent) = pair
    return VariableContextCollector.createContextString(context, indent, newVariableName)
  }
}
