/*
 * A fixed-width spacer that can grow only in height, painted in the given editor's content
 * background and repainted on each caret move so it keeps matching the editor.
 */
package com.intellij.ml.llm.core.chat.ui.codeSnippet

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import javax.swing.Box

class EditorPadding(private val editor: Editor, pad: Int) :
  Box.Filler(Dimension(pad, 0), Dimension(pad, 0), Dimension(pad, Short.MAX_VALUE.toInt())) {
  init {
    // Box.Filler fills its bounds with getBackground() only when opaque.
    isOpaque = true
    editor.caretModel.addCaretListener(object : CaretListener {
      override fun caretPositionChanged(event: CaretEvent) {
        repaint()
      }
    })
  }

  // Follows the editor's content background
  override fun getBackground(): Color {
    return editor.contentComponent.background
  }

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
  }
}
