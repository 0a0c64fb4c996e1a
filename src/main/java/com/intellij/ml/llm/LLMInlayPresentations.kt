/*
 * Shows an animated "generation in progress" inlay in the editor and ties the inlay's lifetime to
 * the presentation's state. Each state change is pushed into a state flow. A debounced coroutine
 * acts on a state that stays unchanged for the timeout: PROCESSING becomes a timeout error and
 * stops streaming, and ERROR disposes the presentation. Disposing the presentation cancels that
 * coroutine and disposes the inlay. Edits in the target range remove the inlay once generation is
 * no longer processing.
 */
package com.intellij.ml.llm

import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.ml.llm.core.grazieAPI.LLMCoroutineScope
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.intellij.ui.AnimatedIcon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce

fun addGenerationProcessingInlay(
  editor: Editor,
  offset: Int,
  docRange: TextRange,
  onRetry: (Editor) -> Unit,
  stopStreamingCall: () -> Unit,
  delayUi: Boolean = false,
  uiFlowTimeout: Long = 5000,
  blockInlay: Boolean = false): LLMGenerationProcessingPresentation? {
  if (isLLMInlaysPresent(editor, offset)) return null
  val inlayLabel = LLMBundle.message("inlay.generation.processing")
  val icon = AnimatedIcon.Default()

  val innerText = LLMTextPresentation(editor, inlayLabel, false)
  val iconTextGeneration = LLMTextWithIconPresentation(editor, innerText, icon)
  val iconText = LLMOnHoverButton(iconTextGeneration)
  val progress = LLMGenerationProcessingPresentation(editor, iconText)

  val uiStateFlow = MutableStateFlow(LLMGenerationProcessingPresentation.State.PROCESSING)

  // Either inlay call may return null; then no listeners are attached, yet the presentation is
  // still returned.
  val inlay: Inlay<PresentationRenderer>? = if (blockInlay) {
    editor.inlayModel.addBlockElement(offset, true, false, 0, PresentationRenderer(progress))
  }
  else {
    editor.inlayModel.addAfterLineEndElement(offset, true, PresentationRenderer(progress))
  }

  inlay?.let { inlay ->
    progress.addPresentationChangedListener {
      if (inlay.isValid) {
        inlay.update()
      }
    }

    progress.addPresentationChangedListener {
      if (uiStateFlow.value == LLMGenerationProcessingPresentation.State.DISPOSE) progress.onDispose()
    }

    val project = editor.project
    if (project != null) {
      val updateStateJob = LLMCoroutineScope.getScope(project).launch {
        // debounce emits only after the state stays unchanged for uiFlowTimeout ms. For example,
        // PROCESSING set at 0 and never changed fires at 5000 with the default timeout. The
        // equality check skips a value the state has already moved past.
        uiStateFlow.debounce(uiFlowTimeout).collect { state ->
          if (uiStateFlow.value == state) {
            when (state) {
              LLMGenerationProcessingPresentation.State.PROCESSING -> {
                withContext(Dispatchers.EDT) {
                  progress.handleException(InlayGenerationTimeout(), delayUi, onRetry)
                  stopStreamingCall()
                }
              }

              LLMGenerationProcessingPresentation.State.ERROR -> {
                withContext(Dispatchers.EDT) {
                  progress.onDispose()
                }
              }

              else -> Unit
            }
          }
        }
      }

      // This exists only when the editor has a project; without one there is no timeout coroutine
      // and no dispose listener.
      val disposeInlay = {
        updateStateJob.cancel()
        Disposer.dispose(inlay)
      }

      progress.addDisposeListener(disposeInlay)
    }

    progress.addStateChangedListener { _, state ->
      if (state == LLMGenerationProcessingPresentation.State.DISPOSE) {
        Disposer.dispose(inlay)
      }
      // Every state, DISPOSE included, is published so the debounced collector sees it.
      uiStateFlow.value = state
    }
    // The inlay is the parent disposable, so this listener is removed when the inlay is disposed.
    // An empty docRange makes any edit qualify.
    editor.document.addDocumentListener(object : DocumentListener {
      override fun beforeDocumentChange(event: DocumentEvent) {
        // Edits in the target range remove the inlay once generation is no longer in progress
        if (docRange.isEmpty || docRange.contains(event.offset)) {
          if (progress.state != LLMGenerationProcessingPresentation.State.PROCESSING) {
            Disposer.dispose(inlay)
          }
        }
        super.beforeDocumentChange(event)
      }
    }, inlay)
  }
  return progress
}

fun isLLMInlaysPresent(editor: Editor, offset: Int): Boolean {
  // Only after-line-end inlays rendering an LLMStatePresentation count; block inlays are not
  // checked.
  val existingLLMInlays = editor.inlayModel.getAfterLineEndElementsInRange(offset, offset).filter { inlay ->
    val renderer = inlay.renderer
    renderer is PresentationRenderer && renderer.presentation is LLMStatePresentation<*>
  }
  return existingLLMInlays.isNotEmpty()
}
