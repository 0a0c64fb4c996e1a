/*
 * Yields the variable's name, or an empty string when it isn't a PsiNamedElement or has no name.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.PsiNamedElement
import org.jetbrains.kotlin.psi.KtValVarKeywordOwner

internal class VariableContextCollectorCreateContextPromptOriginalNameClosure(
  private val variable: KtValVarKeywordOwner,
) : () -> String {
  override fun invoke(): String {
    return (variable as? PsiNamedElement)?.name ?: ""
  }
}
