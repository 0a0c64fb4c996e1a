/*
 * A no-argument callback that disposes the captured suggestion presentation each time it runs.
 */
package com.intellij.ml.llm.inspections

import com.intellij.ml.llm.LLMSuggestGenerationPresentation

internal class EnterTodoCommentHandlerGetSuggestInlayPresentationClosure(
  private val suggestPresentation: LLMSuggestGenerationPresentation
) : () -> Unit {

  override fun invoke()
    = suggestPresentation.onDispose()
}
