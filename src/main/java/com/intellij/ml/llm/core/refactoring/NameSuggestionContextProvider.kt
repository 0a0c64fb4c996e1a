package com.intellij.ml.llm.core.refactoring

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/**
 * Gives the rename prompt's context for the elements of one language; null for elements it does
 * not handle.
 */
interface NameSuggestionContextProvider {
  suspend fun getContext(project: Project, element: PsiElement): NameSuggestionContext?
}
