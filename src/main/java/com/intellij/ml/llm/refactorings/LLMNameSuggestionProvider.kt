package com.intellij.ml.llm.refactorings

import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.SuggestedNameInfo
import com.intellij.refactoring.rename.NameSuggestionProvider
import kotlinx.coroutines.CancellationException

private val logger = Logger.getInstance(LLMNameSuggestionProvider::class.java)

/**
 * Adds the AI service's names for the element being renamed, asked with the context that the languages'
 * name-suggestion context providers give; a refused or failed request adds none, and none is asked for while the
 * setting for AI name suggestions is off.
 */
class LLMNameSuggestionProvider : NameSuggestionProvider {
  override fun getSuggestedNames(element: PsiElement, nameSuggestionContext: PsiElement?, result: MutableSet<String>): SuggestedNameInfo? {
    if (!LLMSettingsManager.getInstance().isNameSuggestionsEnabled) return null
    val names = runBlockingCancellable {
      try {
        suggestNames(element.project, element)
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Exception) {
        logger.info("Name suggestion request failed", e)
        emptyList()
      }
    }
    result.addAll(names)
    return null
  }
}
