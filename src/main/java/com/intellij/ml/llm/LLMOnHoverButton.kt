package com.intellij.ml.llm

import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import java.awt.Cursor
import java.awt.Point
import java.awt.event.MouseEvent
import kotlin.reflect.KClass

/**
 * A part of an inlay that looks different while the mouse is over it and may react to clicks;
 * [isClickable] tells which points of it take a click (all of it, by default, when it has a listener).
 */
class LLMOnHoverButton(
  private val basePresentation: InlayPresentation,
  private val hoveredPresentation: InlayPresentation = basePresentation,
  private val onClickListener: ((MouseEvent, Point) -> Boolean)? = null,
  private val isClickable: (MouseEvent, Point) -> Boolean = { _, _ -> onClickListener != null },
) {
  /**
   * What is painted now: the hovered look while the mouse is inside, the base look otherwise.
   */
  var presentation: InlayPresentation = basePresentation
    private set

  /**
   * Switches the look when the mouse enters or leaves, and shows a hand cursor over a clickable
   * point; true when the look changed, so the inlay must be repainted.
   */
  fun mouseEvent(editor: Editor, entered: Boolean, eventType: KClass<*>, event: MouseEvent?, translated: Point?): Boolean {
    val overClickable = entered && event != null && translated != null && isClickable(event, translated)
    (editor as? EditorImpl)?.setCustomCursor(eventType, if (overClickable) Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) else null)
    val next = if (entered) hoveredPresentation else basePresentation
    if (next === presentation) return false
    presentation = next
    return true
  }

  /**
   * True when the click was taken.
   */
  fun onClick(event: MouseEvent, translated: Point): Boolean = onClickListener?.invoke(event, translated) ?: false
}
