package com.intellij.swagger.core.visualEditing.mouseProcessing

import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.swagger.core.visualEditing.SwEditorMouseEvent
import com.intellij.swagger.core.visualEditing.SwVisualEditingActionsService

/**
 * Passes the line the mouse hovers over on to the visual editing renderers of the editor's project.
 */
object SwEditorMouseListener : EditorMouseMotionListener {
  override fun mouseMoved(e: EditorMouseEvent) {
    val project = e.editor.project ?: return
    val line = e.editor.yToVisualLine(e.mouseEvent.y)
    SwVisualEditingActionsService.getInstance(project).emitMouseEvent(SwEditorMouseEvent.HoverLine(e.editor, line))
  }
}
