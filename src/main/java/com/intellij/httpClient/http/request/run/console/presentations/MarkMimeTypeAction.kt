package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.httpClient.execution.HttpClientUserMimeTypeRegistry
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction

/**
 * One entry of the content-type popup: selected while [mimeType] carries [mark]; choosing it sets
 * the mark, or removes it when it is already set.
 */
internal class MarkMimeTypeAction(private val mimeType: String,
                                  private val mark: HttpClientUserMimeTypeRegistry.MimeTypeMark) : ToggleAction(mark.presentableName) {
  override fun isSelected(e: AnActionEvent): Boolean {
    return HttpClientUserMimeTypeRegistry.instance.mimeTypeMark(mimeType) == mark
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val registry = HttpClientUserMimeTypeRegistry.instance
    if (state) {
      registry.markAs(mimeType, mark)
    }
    else {
      registry.unmarkIf(mimeType, mark)
    }
  }
}
