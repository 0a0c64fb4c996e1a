package com.intellij.ml.llm.core.chat.ui.editor

import com.intellij.openapi.editor.Inlay
import java.awt.Container
import java.awt.Dimension
import java.awt.LayoutManager

/**
 * Lays the only child of an inlay pane out from the indentation of the inlay's line to the right
 * edge, at its preferred height.
 */
class AIInplaceLayoutManager(private val inlay: Inlay<*>) : LayoutManager {
  override fun addLayoutComponent(name: String?, comp: java.awt.Component?) {}

  override fun removeLayoutComponent(comp: java.awt.Component?) {}

  override fun preferredLayoutSize(parent: Container): Dimension {
    if (!inlay.isValid || parent.componentCount == 0) return Dimension(0, 0)
    val size = parent.getComponent(0).preferredSize
    return Dimension(size.width + getXOffsetPosition(inlay), size.height)
  }

  override fun minimumLayoutSize(parent: Container): Dimension {
    if (!inlay.isValid || parent.componentCount == 0) return Dimension(0, 0)
    val size = parent.getComponent(0).minimumSize
    return Dimension(size.width + getXOffsetPosition(inlay), size.height)
  }

  override fun layoutContainer(parent: Container) {
    if (!inlay.isValid || parent.componentCount == 0) return
    val xOffset = getXOffsetPosition(inlay)
    parent.getComponent(0).setBounds(xOffset, 0, parent.width - xOffset, parent.height)
  }

  companion object {
    /**
     * Columns a tab stands for (the editor's default).
     */
    private const val TAB_SIZE = 4

    /**
     * The x position in the editor's text area where the inlay's line starts its text: the width
     * of the line's leading whitespace in the editor's font.
     */
    fun getXOffsetPosition(inlay: Inlay<*>): Int {
      val editor = inlay.editor
      val document = editor.document
      val line = document.getLineNumber(inlay.offset)
      val lineStart = document.getLineStartOffset(line)
      val text = document.charsSequence
      var end = lineStart
      while (end < text.length && (text[end] == ' ' || text[end] == '\t')) end++
      val indent = text.subSequence(lineStart, end).toString().replace("\t", " ".repeat(TAB_SIZE))
      val contentComponent = editor.contentComponent
      return contentComponent.getFontMetrics(contentComponent.font).stringWidth(indent)
    }
  }
}
