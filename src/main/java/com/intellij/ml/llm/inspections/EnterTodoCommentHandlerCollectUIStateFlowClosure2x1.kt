/*
 * A suspend closure that, when invoked with a coroutine scope, calls onDispose on its captured
 * suggestion presentation.
 */
package com.intellij.ml.llm.inspections

import com.intellij.ml.llm.LLMSuggestGenerationPresentation
import kotlinx.coroutines.CoroutineScope

internal class EnterTodoCommentHandlerCollectUIStateFlowClosure2x1(
  private val suggestButtonPresentation: LLMSuggestGenerationPresentation
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    suggestButtonPresentation.onDispose()
  }
}
