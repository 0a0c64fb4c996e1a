// Stand-in for the host platform's ScaleAwarePresentationFactory: presentations sized for the editor's font (no scaling here: the sizes are the plain ones).
package com.intellij.codeInsight.hints.presentation

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.Icon

class ScaleAwarePresentationFactory(val editor: Editor, private val delegate: PresentationFactory) : InlayPresentationFactory by delegate {
  /** [presentation] inside [padding], on [background] when there is one (the corners are not rounded). */
  fun container(presentation: InlayPresentation,
                padding: InlayPresentationFactory.Padding? = null,
                roundedCorners: InlayPresentationFactory.RoundedCorners? = null,
                background: Color? = null): InlayPresentation {
    val inset = inset(presentation, padding?.left ?: 0, padding?.right ?: 0, padding?.top ?: 0, padding?.bottom ?: 0)
    if (background == null) return inset
    return object : BasePresentation() {
      override fun getWidth(): Int = inset.width
      override fun getHeight(): Int = inset.height
      override fun paint(g: Graphics2D, attributes: TextAttributes) {
        g.color = background
        g.fillRect(0, 0, width, height)
        inset.paint(g, attributes)
      }
      override fun mouseClicked(event: MouseEvent, translated: Point) = inset.mouseClicked(event, translated)
    }
  }

  /** The icon at its own size (the font shift changes nothing here). */
  fun icon(icon: Icon, debugName: String, fontShift: Int): InlayPresentation = smallScaledIcon(icon)

  /** The plain line height is the presentation's own: it is shown as it is. */
  fun lineCentered(presentation: InlayPresentation): InlayPresentation = presentation

  /** [base] with empty space around it. */
  fun inset(base: InlayPresentation, left: Int = 0, right: Int = 0, top: Int = 0, down: Int = 0): InlayPresentation = object : BasePresentation() {
    override fun getWidth(): Int = left + base.width + right
    override fun getHeight(): Int = top + base.height + down
    override fun paint(g: Graphics2D, attributes: TextAttributes) {
      val part = g.create() as Graphics2D
      try {
        part.translate(left, top)
        base.paint(part, attributes)
      }
      finally {
        part.dispose()
      }
    }
    override fun mouseClicked(event: MouseEvent, translated: Point) = base.mouseClicked(event, Point(translated.x - left, translated.y - top))
  }
}
