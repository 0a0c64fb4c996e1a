// Stand-in for the host platform's DebouncedInlineCompletionProvider: waits the debounce delay (unless forced), then asks for the suggestion.
package com.intellij.codeInsight.inline.completion

import kotlin.time.Duration
import kotlinx.coroutines.delay

abstract class DebouncedInlineCompletionProvider : InlineCompletionProvider {
  protected abstract suspend fun getDebounceDelay(request: InlineCompletionRequest): Duration

  abstract suspend fun getSuggestionDebounced(request: InlineCompletionRequest): InlineCompletionSuggestion

  open fun shouldBeForced(request: InlineCompletionRequest): Boolean = false

  override suspend fun getSuggestion(request: InlineCompletionRequest): InlineCompletionSuggestion {
    if (!shouldBeForced(request)) {
      delay(getDebounceDelay(request))
    }
    return getSuggestionDebounced(request)
  }
}
