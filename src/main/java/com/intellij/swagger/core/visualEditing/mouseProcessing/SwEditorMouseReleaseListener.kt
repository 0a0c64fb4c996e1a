package com.intellij.swagger.core.visualEditing.mouseProcessing

import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.swagger.core.visualEditing.SwEditorMouseEvent
import com.intellij.swagger.core.visualEditing.SwVisualEditingActionsService

/**
 * Tells the visual editing renderers of the editor's project that the mouse left the editor.
 */
object SwEditorMouseReleaseListener : EditorMouseListener {
  override fun mouseExited(event: EditorMouseEvent) {
    val project = event.editor.project ?: return
    SwVisualEditingActionsService.getInstance(project).emitMouseEvent(SwEditorMouseEvent.ExitEditorArea(event.editor))
  }
}
