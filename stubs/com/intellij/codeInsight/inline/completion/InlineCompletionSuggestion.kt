// Stand-in for the host platform's InlineCompletionSuggestion: the elements a provider offers, as a flow.
package com.intellij.codeInsight.inline.completion

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

interface InlineCompletionSuggestion {
  val suggestionFlow: Flow<InlineCompletionElement>

  class Default(override val suggestionFlow: Flow<InlineCompletionElement>) : InlineCompletionSuggestion

  companion object {
    fun empty(): InlineCompletionSuggestion = Default(emptyFlow())
  }
}
