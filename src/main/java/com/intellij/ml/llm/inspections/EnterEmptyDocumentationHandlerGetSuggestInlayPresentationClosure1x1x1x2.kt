/*
 * A suspend function object that ignores its coroutine scope argument and only tells the captured
 * suggest presentation that it has been activated.
 */
package com.intellij.ml.llm.inspections

import com.intellij.ml.llm.LLMSuggestGenerationPresentation
import kotlinx.coroutines.CoroutineScope

internal class EnterEmptyDocumentationHandlerGetSuggestInlayPresentationClosure1x1x1x2(
  private val suggestPresentation: LLMSuggestGenerationPresentation
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    suggestPresentation.activated()
  }
}
