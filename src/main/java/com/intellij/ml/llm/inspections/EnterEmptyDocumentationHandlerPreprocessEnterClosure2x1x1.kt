/*
 * Each call copies the new state, the second argument, into the UI state flow; the first argument
 * is not read.
 */
package com.intellij.ml.llm.inspections

import com.intellij.ml.llm.LLMSuggestGenerationPresentation
import kotlinx.coroutines.flow.MutableStateFlow

internal class EnterEmptyDocumentationHandlerPreprocessEnterClosure2x1x1(private val uiStateFlow: MutableStateFlow<LLMSuggestGenerationPresentation.State>) : (LLMSuggestGenerationPresentation.State, LLMSuggestGenerationPresentation.State) -> Unit {
  override fun invoke(state1: LLMSuggestGenerationPresentation.State, state2: LLMSuggestGenerationPresentation.State) {
    uiStateFlow.value = state2
  }
}
