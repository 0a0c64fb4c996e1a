/*
 * Holds a generic state value and draws an inlay through whichever LLMOnHoverButton is current,
 * taking its width, height and painting from that button. Hover enter and exit are forwarded to
 * the button, and presentation-changed listeners run when the button reports a change. State
 * changes notify listeners with the old and new values. Dispose listeners run only when onDispose
 * is called.
 */
package com.intellij.ml.llm

import com.intellij.codeInsight.hints.presentation.BasePresentation
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent

abstract class LLMStatePresentation<S>(
  private val editor: Editor,
  initialPresentation: LLMOnHoverButton,
  initialState: S,
) : BasePresentation() {

  var state = initialState
    set(value) {
      // Listeners run before the field is assigned, so reading state inside a listener still gives
      // the old value; they also run when the new value equals the old one.
      stateChangedListeners.forEach {
        it(field, value)
      }
      field = value
    }

  /**
   * Subclasses that replace this should notify presentationChangedListeners, because size and
   * painting read from it.
   */
  protected var currentPresentation = initialPresentation
  private var isInside = false
  protected val presentationChangedListeners = mutableListOf<() -> Unit>()
  private val disposeListeners = mutableListOf<() -> Unit>()
  private val stateChangedListeners = mutableListOf<(S, S) -> Unit>()

  open fun addPresentationChangedListener(listener: () -> Unit) {
    presentationChangedListeners.add(listener)
  }

  open fun addDisposeListener(listener: () -> Unit) {
    disposeListeners.add(listener)
  }

  open fun addStateChangedListener(listener: (oldState: S, newState: S) -> Unit) {
    stateChangedListeners.add(listener)
  }

  open fun onDispose() {
    disposeListeners.forEach { it() }
  }

  override fun getWidth(): Int = currentPresentation.presentation.width

  override fun getHeight(): Int = currentPresentation.presentation.height

  override fun paint(
    g: Graphics2D,
    attributes: TextAttributes,
  ) = currentPresentation.presentation.paint(g, attributes)

  override fun toString(): String = "LLMStatePresentation(${currentPresentation.presentation})"

  // hover enter/exit is forwarded to the current button so it can switch its presentation
  override fun mouseMoved(
    event: MouseEvent,
    translated: Point,
  ) {
    // The flag makes a stream of moves send only one enter to the button until mouseExited resets
    // it.
    if (!isInside) {
      isInside = true
      val onHover = currentPresentation.mouseEvent(
        editor = editor,
        entered = true,
        eventType = this::class,
        event = event,
        translated = translated
      )
      // Listeners run only when the button returns true from mouseEvent.
      if (onHover) presentationChangedListeners.forEach { it() }
    }
    super.mouseMoved(event, translated)
  }

  override fun mouseExited() {
    if (isInside) {
      isInside = false
      val onHover = currentPresentation.mouseEvent(
        editor = editor,
        entered = false,
        eventType = this::class,
        event = null,
        translated = null
      )
      if (onHover) presentationChangedListeners.forEach { it() }
    }
    super.mouseExited()
  }
}
