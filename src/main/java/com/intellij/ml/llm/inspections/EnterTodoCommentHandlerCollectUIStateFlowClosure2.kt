/*
 * Reacts to each emitted UI state by updating the suggestion presentation on the EDT. A state is
 * acted on only while it still equals the shared flow's current value. It is then handled by kind:
 * disposing the presentation, reporting a timeout with a retry, or running a separate activation
 * block.
 */
package com.intellij.ml.llm.inspections

import com.intellij.ml.llm.InlayGenerationTimeout
import com.intellij.ml.llm.LLMSuggestGenerationPresentation
import com.intellij.ml.llm.intentions.internal.editor.CodeCompletionUnderCommentIntention
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiComment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

internal class EnterTodoCommentHandlerCollectUIStateFlowClosure2(
  private val uiStateFlow: MutableStateFlow<LLMSuggestGenerationPresentation.State>,
  private val suggestButtonPresentation: LLMSuggestGenerationPresentation,
  private val comment: PsiComment
) : FlowCollector<LLMSuggestGenerationPresentation.State> {

  override suspend fun emit(state: LLMSuggestGenerationPresentation.State) {
    // only react to a state that is still the current one
    if (uiStateFlow.value != state) {
      return
    }

    when (state) {
      LLMSuggestGenerationPresentation.State.ACTIVATION_REQUIRED -> withContext(
        Dispatchers.EDT,
        EnterTodoCommentHandlerCollectUIStateFlowClosure2x1(suggestButtonPresentation)
      )

      LLMSuggestGenerationPresentation.State.SUGGESTION          -> withContext(Dispatchers.EDT) {
        suggestButtonPresentation.onDispose()
      }

      LLMSuggestGenerationPresentation.State.PROCESSING          -> {
        // The retry skips editors without a project; otherwise it re-runs the under-comment
        // completion intention on the same comment.
        val onRetry: (Editor) -> Unit = retry@{ editor ->
          val editorProject = editor.project ?: return@retry
          CodeCompletionUnderCommentIntention().invoke(editorProject, editor, comment)
        }
        withContext(Dispatchers.EDT) {
          suggestButtonPresentation.handleException(InlayGenerationTimeout(), true, onRetry)
        }
      }

      LLMSuggestGenerationPresentation.State.ERROR               -> withContext(Dispatchers.EDT) {
        suggestButtonPresentation.onDispose()
      }

      else                                                       -> {
        // do nothing
      }
    }
  }
}
