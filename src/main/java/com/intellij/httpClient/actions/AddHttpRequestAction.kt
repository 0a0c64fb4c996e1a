package com.intellij.httpClient.actions

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.run.HttpRequestNotifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.NlsContexts

/**
 * Adding a request to a .http file: a GET request line is added at the end of the editor's file,
 * after a separator when the file holds text, and the caret is put where its URL goes.
 */
class AddHttpRequestAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return
    val document = editor.document
    val separator = if (document.textLength == 0) "" else if (document.text.endsWith("\n")) "###\n" else "\n###\n"
    WriteCommandAction.runWriteCommandAction(e.project, e.presentation.text, null, {
      document.insertString(document.textLength, separator + "GET ")
    })
    editor.caretModel.moveToOffset(document.textLength)
  }

  companion object {
    /** A request that could not be added is reported as an error notification of the event's project. */
    @JvmStatic
    fun showErrorBalloon(event: AnActionEvent, @NlsContexts.NotificationContent message: String) {
      HttpRequestNotifications.showErrorBalloon(event.project, RestClientBundle.message("http.request.add.request.failed.title"), message)
    }
  }
}
