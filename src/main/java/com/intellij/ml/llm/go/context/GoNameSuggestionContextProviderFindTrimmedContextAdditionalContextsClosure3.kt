/*
 * Turns a PSI element into its source text, which may be null.
 */
package com.intellij.ml.llm.go.context

import com.intellij.psi.PsiElement

internal object GoNameSuggestionContextProviderFindTrimmedContextAdditionalContextsClosure3 : (PsiElement) -> String? {
  override fun invoke(element: PsiElement): String? = element.text
}
