package com.intellij.ml.llm.go.context

import com.goide.psi.GoNamedElement
import com.intellij.ml.llm.core.refactoring.NameSuggestionContext
import com.intellij.ml.llm.core.refactoring.NameSuggestionContextProvider
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

internal class GoNameSuggestionContextProvider : NameSuggestionContextProvider {
  override suspend fun getContext(
    project: Project,
    element: PsiElement,
  ): NameSuggestionContext? {
    // Non-Go or unnamed elements get no context, letting another provider handle them.
    val goElement = element as? GoNamedElement ?: return null

    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()

    // The tokenizer is passed in so the block or file scope can be trimmed to a token budget.
    return goElement.getBlockOrFileScopedContext(tokenizer)
  }
}
