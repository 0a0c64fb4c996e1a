/*
 * Paints one string in the editor's plain font, as wide as its measured text and one editor line
 * high, centred vertically in that line.
 */
package com.intellij.ml.llm

import com.intellij.codeInsight.hints.presentation.BasePresentation
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Font
import java.awt.Graphics2D

/**
 * One line of inlay text in the editor's font; [attributes] give its colour, the hovered look and
 * [underlined] text get a line under it.
 */
class LLMTextPresentation(
  private val editor: Editor,
  val text: String,
  private val hovered: Boolean,
  private val attributes: TextAttributes? = null,
  private val underlined: Boolean = false,
) : BasePresentation() {
  /**
   * Read on each use, so a font change in the colour scheme shows at the next measuring or
   * painting.
   */
  private val font: Font
    get() = editor.colorsScheme.getFont(EditorFontType.PLAIN)

  override fun getWidth(): Int = editor.contentComponent.getFontMetrics(font).stringWidth(text)

  override fun getHeight(): Int = editor.lineHeight

  override fun paint(g: Graphics2D, attributes: TextAttributes) {
    val metrics = g.getFontMetrics(font)
    g.font = font
    // Own attributes come first, then those passed in, then the scheme's default foreground.
    g.color = this.attributes?.foregroundColor ?: attributes.foregroundColor ?: editor.colorsScheme.defaultForeground
    // Example: height 20, ascent 14 and descent 4 give (20 + 14 - 4) / 2 = 15, so the glyphs span
    // from 1 to 19.
    val baseline = (height + metrics.ascent - metrics.descent) / 2
    g.drawString(text, 0, baseline)
    if (hovered || underlined) {
      g.drawLine(0, baseline + 1, width, baseline + 1)
    }
  }

  override fun toString(): String = text
}
