/*
 * Reads the name of a val or var owner, giving an empty string when it is not a PsiNamedElement or
 * has no name.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.PsiNamedElement
import org.jetbrains.kotlin.psi.KtValVarKeywordOwner

internal class KotlinNameSuggestionContextProviderSuggestVariableNamesOriginalNameClosure(private val variable: KtValVarKeywordOwner) : () -> String {
  override fun invoke(): String {
    return (variable as? PsiNamedElement)?.name ?: ""
  }
}
