/*
 * Lays an icon and then a text in a row with a fixed gap, each centred vertically in the taller of
 * the two.
 */
package com.intellij.ml.llm

import com.intellij.codeInsight.hints.presentation.BasePresentation
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Graphics2D
import javax.swing.Icon

/**
 * An icon followed by a text, both centred on the editor line.
 */
class LLMTextWithIconPresentation(
  private val editor: Editor,
  private val text: LLMTextPresentation,
  private val icon: Icon,
) : BasePresentation() {
  /**
   * Example: a 16-pixel icon and an 80-pixel text give 16 + 4 + 80 = 100.
   */
  override fun getWidth(): Int = icon.iconWidth + GAP + text.width

  override fun getHeight(): Int = maxOf(icon.iconHeight, text.height)

  override fun paint(g: Graphics2D, attributes: TextAttributes) {
    icon.paintIcon(editor.contentComponent, g, 0, (height - icon.iconHeight) / 2)
    // A child graphics moved past the icon and clipped to the text, so the text paints at its own
    // origin; it is disposed even when painting throws.
    val textGraphics = g.create(icon.iconWidth + GAP, (height - text.height) / 2, text.width, text.height) as Graphics2D
    try {
      text.paint(textGraphics, attributes)
    }
    finally {
      textGraphics.dispose()
    }
  }

  override fun toString(): String = text.toString()

  private companion object {
    const val GAP = 4
  }
}
