package com.intellij.swagger.core.visualEditing

import com.intellij.openapi.editor.Editor

/**
 * Mouse events of the editors, as the gutter renderers of visual editing read them.
 */
sealed class SwEditorMouseEvent(val editor: Editor) {
  /** The mouse is over the (visual) [line] of the editor. */
  class HoverLine(editor: Editor, val line: Int) : SwEditorMouseEvent(editor)

  /** The mouse left the editor. */
  class ExitEditorArea(editor: Editor) : SwEditorMouseEvent(editor)
}
