/*
 * Shows an LLM generation's processing button in the editor and, on a click while in the error
 * state, switches back to that button and notifies listeners.
 */
package com.intellij.ml.llm

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import java.awt.Point
import java.awt.event.MouseEvent

class LLMGenerationProcessingPresentation(
  private val editor: Editor,
  private val processingPresentation: LLMOnHoverButton
) : LLMExceptionHandlingPresentation<LLMGenerationProcessingPresentation.State>(
  editor, processingPresentation, State.PROCESSING, State.ERROR, State.PROCESSING
) {
  enum class State {
    PROCESSING, ERROR, DISPOSE
  }

  override fun mouseClicked(event: MouseEvent, translated: Point) {
    if (currentPresentation.onClick(event, translated)) {
      (editor as? EditorImpl)?.setCustomCursor(this::class, null)

      when (state) {
        State.PROCESSING -> {
        }
        State.ERROR -> {
          // Null counts as false here, so a click returns to PROCESSING unless disposeAfterClicked
          // is exactly true.
          state = if (disposeAfterClicked != true) State.PROCESSING else State.DISPOSE
          // With no cached exception presentation, only the state changes and listeners are not
          // notified.
          cachedExceptionPresentation?.let {
            currentPresentation = processingPresentation
            presentationChangedListeners.forEach { it() }
          }
        }
        State.DISPOSE -> {
        }
      }
    }
    // Runs for every click, whether or not it was handled above.
    super.mouseClicked(event, translated)
  }
}
