package com.intellij.ml.llm

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import java.awt.Point
import java.awt.event.MouseEvent

/**
 * An inlay that offers to generate code: it asks to activate the assistant first when
 * [activateButton] is given, shows [suggestButton] until clicked, then [processingButton] while
 * the answer is awaited; errors are shown only while processing.
 */
class LLMSuggestGenerationPresentation(
  private val editor: Editor,
  private val suggestButton: LLMOnHoverButton,
  private val activateButton: LLMOnHoverButton?,
  private val processingButton: LLMOnHoverButton,
) : LLMExceptionHandlingPresentation<LLMSuggestGenerationPresentation.State>(
  editor,
  activateButton ?: suggestButton,
  if (activateButton != null) State.ACTIVATION_REQUIRED else State.SUGGESTION,
  State.ERROR,
  State.PROCESSING
) {
  enum class State {
    ACTIVATION_REQUIRED, SUGGESTION, PROCESSING, ERROR
  }

  /**
   * Called once the assistant is activated: the suggestion replaces the activation offer.
   */
  fun activated() {
    if (state != State.ACTIVATION_REQUIRED) return
    currentPresentation = suggestButton
    presentationChangedListeners.forEach { it() }
    state = State.SUGGESTION
  }

  override fun mouseClicked(event: MouseEvent, translated: Point) {
    // The custom cursor is reset only when the current button took the click.
    if (currentPresentation.onClick(event, translated)) {
      (editor as? EditorImpl)?.setCustomCursor(this::class, null)
      when (state) {
        State.SUGGESTION, State.ERROR -> {
          // A click on the suggestion, or a retry after an error, starts the generation.
          currentPresentation = processingButton
          presentationChangedListeners.forEach { it() }
          state = State.PROCESSING
        }
        State.ACTIVATION_REQUIRED, State.PROCESSING -> {
        }
      }
    }
    super.mouseClicked(event, translated)
  }
}
