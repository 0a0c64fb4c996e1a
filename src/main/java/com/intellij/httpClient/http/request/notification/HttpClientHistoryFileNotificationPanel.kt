package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.ui.EditorNotificationPanel

/** Shown over a response file of the request history while its content is still being formatted. */
internal class HttpClientHistoryFileNotificationPanel(fileEditor: FileEditor) : EditorNotificationPanel(fileEditor, Status.Info) {
  init {
    text = RestClientBundle.message("http.client.history.file.formatting.notification")
  }
}
