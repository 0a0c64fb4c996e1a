/*
 * Reacts to each state collected from a presentation state flow and does all of its UI work on the
 * EDT. Activation-required, suggestion and error states dispose the suggest button presentation. A
 * processing state is reported as an InlayGenerationTimeout with a retry callback, and then the
 * quick fix stops streaming. A value is skipped when the flow has already moved on to a different
 * state by the time it is collected.
 */
package com.intellij.ml.llm.inspections

import com.intellij.ml.llm.InlayGenerationTimeout
import com.intellij.ml.llm.LLMSuggestGenerationPresentation
import com.intellij.ml.llm.intentions.editor.WriteDocumentationIntention
import com.intellij.ml.llm.intentions.editor.WriteDocumentationQuickFix
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

internal class EnterEmptyDocumentationHandlerCollectUIStateFlowClosure3<T>(
  private val uiStateFlow: MutableStateFlow<LLMSuggestGenerationPresentation.State>,
  private val suggestButtonPresentation: LLMSuggestGenerationPresentation,
  private val file: PsiFile,
  private val quickfix: WriteDocumentationQuickFix
) : FlowCollector<LLMSuggestGenerationPresentation.State> {
  override suspend fun emit(value: LLMSuggestGenerationPresentation.State) {
    // Only react to the state that is still current
    if (uiStateFlow.value != value) return
    when (value) {
      LLMSuggestGenerationPresentation.State.ACTIVATION_REQUIRED -> {
        withContext(Dispatchers.EDT) {
          suggestButtonPresentation.onDispose()
        }
      }
      LLMSuggestGenerationPresentation.State.SUGGESTION -> {
        withContext(Dispatchers.EDT) {
          suggestButtonPresentation.onDispose()
        }
      }

      LLMSuggestGenerationPresentation.State.PROCESSING -> {
        // Retry creates a new WriteDocumentationIntention for the captured file and quick fix, but
        // only when the editor belongs to a project; otherwise it does nothing.
        val onRetry: (Editor) -> Unit = { editor1: Editor ->
          editor1.project?.let { project1->
            WriteDocumentationIntention().invoke(project1, editor1, file, quickfix)
          }
        }
        withContext(Dispatchers.EDT) {
          suggestButtonPresentation.handleException(InlayGenerationTimeout(), true, onRetry)
          // This runs in the same EDT block right after the timeout is handed to the presentation,
          // so streaming is stopped only after that.
          quickfix.stopStreaming()
        }
      }

      LLMSuggestGenerationPresentation.State.ERROR -> {
        withContext(Dispatchers.EDT) {
          suggestButtonPresentation.onDispose()
        }
      }
      else -> {}
    }
  }

}
