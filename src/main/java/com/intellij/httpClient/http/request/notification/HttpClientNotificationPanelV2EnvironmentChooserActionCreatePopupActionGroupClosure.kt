/*
 * Action labelled with the constructor text; performing it hands the event and an empty
 * environment name to HttpClientSelectedEnvironments.set.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class HttpClientNotificationPanelV2EnvironmentChooserActionCreatePopupActionGroupClosure internal constructor(text: String) : AnAction(text) {
  override fun actionPerformed(e: AnActionEvent) {
    // resets the selected environment
    HttpClientSelectedEnvironments.set(e = e, "")
  }
}
