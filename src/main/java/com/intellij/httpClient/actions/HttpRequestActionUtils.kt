package com.intellij.httpClient.actions

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.run.HttpRequestNotifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.awt.RelativePoint
import javax.swing.JComponent

/**
 * Tells the user that an action of the HTTP client failed.
 */
object HttpRequestActionUtils {
  /**
   * An error balloon under the toolbar label that the event's context holds under [labelKey], the
   * label the action was started from; without a shown label, an error notification of the project.
   */
  @JvmStatic
  fun notifyAboutFail(e: AnActionEvent, @NlsContexts.NotificationContent message: String, labelKey: DataKey<out JComponent>) {
    val label = e.getData(labelKey)
    if (label == null || !label.isShowing) {
      HttpRequestNotifications.showErrorBalloon(e.project, RestClientBundle.message("http.request.action.failed.title"), message)
      return
    }
    JBPopupFactory.getInstance()
      .createHtmlTextBalloonBuilder(message, null, null, MessageType.ERROR.popupBackground, null)
      .createBalloon()
      .show(RelativePoint.getSouthOf(label), Balloon.Position.below)
  }
}
