// Stand-in for the host platform's InlayPresentationFactory: builds inlay presentations (plain text, icons, click handling); the factory stand-in takes these members from it.
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.BasePresentation
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Cursor
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.Icon

interface InlayPresentationFactory {
  fun interface ClickListener {
    fun onClick(event: MouseEvent, translated: Point)
  }

  data class Padding(val left: Int, val right: Int, val top: Int, val bottom: Int)

  data class RoundedCorners(val arcWidth: Int, val arcHeight: Int)

  /** Told when the mouse moves over a presentation and leaves it. */
  interface HoverListener

  fun text(text: String): InlayPresentation

  fun seq(vararg presentations: InlayPresentation): InlayPresentation

  /** A click on the presentation goes to [clickListener] when there is one; hovering is not followed. */
  fun mouseHandling(base: InlayPresentation, clickListener: ClickListener?, hoverListener: HoverListener?): InlayPresentation =
    object : BasePresentation() {
      override fun getWidth(): Int = base.width

      override fun getHeight(): Int = base.height

      override fun paint(g: Graphics2D, attributes: TextAttributes) = base.paint(g, attributes)

      override fun mouseClicked(event: MouseEvent, translated: Point) {
        if (clickListener != null) clickListener.onClick(event, translated) else base.mouseClicked(event, translated)
      }
    }

  fun smallText(text: String): InlayPresentation = object : BasePresentation() {
    override fun getWidth(): Int = text.length * 7

    override fun getHeight(): Int = 14

    override fun paint(g: Graphics2D, attributes: TextAttributes) {
      g.drawString(text, 0, 11)
    }
  }

  fun smallScaledIcon(icon: Icon): InlayPresentation = object : BasePresentation() {
    override fun getWidth(): Int = icon.iconWidth

    override fun getHeight(): Int = icon.iconHeight

    override fun paint(g: Graphics2D, attributes: TextAttributes) {
      icon.paintIcon(null, g, 0, 0)
    }
  }

  /** No background is painted: the base presentation is shown as it is. */
  fun roundWithBackground(base: InlayPresentation): InlayPresentation = base

  /** A click on the presentation goes to [clickListener]. */
  fun referenceOnHover(base: InlayPresentation, clickListener: ClickListener): InlayPresentation = object : BasePresentation() {
    override fun getWidth(): Int = base.width

    override fun getHeight(): Int = base.height

    override fun paint(g: Graphics2D, attributes: TextAttributes) = base.paint(g, attributes)

    override fun mouseClicked(event: MouseEvent, translated: Point) = clickListener.onClick(event, translated)
  }

  /** The cursor is not changed: the base presentation is shown as it is. */
  fun withCursorOnHover(base: InlayPresentation, cursor: Cursor): InlayPresentation = base
}
