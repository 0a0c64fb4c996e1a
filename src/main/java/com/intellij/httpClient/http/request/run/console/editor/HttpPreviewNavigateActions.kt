/*
 * Returns the file editor from an action event's data context if it is an HTML preview editor, and
 * null otherwise.
 */
package com.intellij.httpClient.http.request.run.console.editor

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys

internal fun getHtmlPreviewFileEditor(e: AnActionEvent): HtmlPreviewFileEditor? {
  val dataContext = e.dataContext
  return PlatformDataKeys.FILE_EDITOR.getData(dataContext) as? HtmlPreviewFileEditor
}
