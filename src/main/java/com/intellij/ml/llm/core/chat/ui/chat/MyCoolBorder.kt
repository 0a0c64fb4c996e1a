/*
 * Paints the chat input's frame: a 6-pixel scaled inset around the content, a rounded fill in the
 * editor scheme's background, then a rounded outline that is blue while the given component has
 * focus.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import java.awt.Component
import java.awt.Graphics
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.border.AbstractBorder

/**
 * The rounded frame of the chat input, filled with the background of the editor's colour scheme.
 */
internal class MyCoolBorder(private val editor: EditorEx, private val component: JComponent) : AbstractBorder() {
  override fun getBorderInsets(c: Component): Insets = JBUI.insets(6)

  override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height: Int) {
    val arc = JBUI.scale(8)
    g.color = editor.colorsScheme.defaultBackground
    // Width and height minus one keep the right and bottom edges inside the area; the fill goes
    // first so the outline lies over it.
    g.fillRoundRect(x, y, width - 1, height - 1, arc, arc)
    g.color = if (component.hasFocus()) JBColor.BLUE else JBColor.border()
    g.drawRoundRect(x, y, width - 1, height - 1, arc, arc)
  }
}
