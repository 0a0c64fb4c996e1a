package com.intellij.httpClient.actions

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.run.HttpRequestNotifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.NlsContexts

/**
 * Adding a request to a .http file.
 */
class AddHttpRequestAction {
  companion object {
    /** A request that could not be added is reported as an error notification of the event's project. */
    @JvmStatic
    fun showErrorBalloon(event: AnActionEvent, @NlsContexts.NotificationContent message: String) {
      HttpRequestNotifications.showErrorBalloon(event.project, RestClientBundle.message("http.request.add.request.failed.title"), message)
    }
  }
}
