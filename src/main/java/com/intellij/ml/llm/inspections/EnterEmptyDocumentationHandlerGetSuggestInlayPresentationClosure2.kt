/*
 * Wraps the presentation's onDispose call as a no-argument function that can be passed wherever a
 * callback is expected.
 */
package com.intellij.ml.llm.inspections

import com.intellij.ml.llm.LLMSuggestGenerationPresentation

internal class EnterEmptyDocumentationHandlerGetSuggestInlayPresentationClosure2(private val suggestPresentation: LLMSuggestGenerationPresentation) : () -> Unit {
  override fun invoke() {
    suggestPresentation.onDispose()
  }
}
