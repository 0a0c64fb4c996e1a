// Stand-in for the host platform's BiStatePresentation: one of two presentations, switched by flipState.
package com.intellij.codeInsight.hints.presentation

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent

class BiStatePresentation(
  private val first: () -> InlayPresentation,
  private val second: () -> InlayPresentation,
  initiallyFirstEnabled: Boolean,
) : BasePresentation() {
  private var firstEnabled = initiallyFirstEnabled
  private var current: InlayPresentation = if (initiallyFirstEnabled) first() else second()

  /**
   * Flipping tells no listener here, unlike the platform's presentation, which reports the change
   * in size and content.
   */
  fun flipState() {
    firstEnabled = !firstEnabled
    current = if (firstEnabled) first() else second()
  }

  override fun getWidth(): Int = current.width

  override fun getHeight(): Int = current.height

  override fun paint(g: Graphics2D, attributes: TextAttributes) = current.paint(g, attributes)

  override fun mouseClicked(event: MouseEvent, translated: Point) = current.mouseClicked(event, translated)

  override fun mouseMoved(event: MouseEvent, translated: Point) = current.mouseMoved(event, translated)

  override fun mouseExited() = current.mouseExited()
}
