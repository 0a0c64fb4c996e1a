package com.intellij.ml.llm.core.refactoring

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/**
 * Gives the rename prompt's context for the elements of one language; null for elements it does
 * not handle. Registered under [EP_NAME], which the AI name suggestion for a rename asks.
 */
interface NameSuggestionContextProvider {
  suspend fun getContext(project: Project, element: PsiElement): NameSuggestionContext?

  companion object {
    val EP_NAME = ExtensionPointName<NameSuggestionContextProvider>("com.intellij.ml.llm.nameSuggestionContextProvider")
  }
}
