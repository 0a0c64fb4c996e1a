/*
 * Shared helpers for the V2 panel: a data key flagging the V2 toolbar, and a lookup from an action
 * event plus environment name to its descriptor.
 */
@file:JvmName("HttpClientNotificationPanelV2Kt")

package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey

@JvmField
val HTTP_CLIENT_IS_TOOLBAR_V2: DataKey<Boolean> = DataKey.create("http.client.toolbar.v2")

internal fun findEnvFileByEvent(e: AnActionEvent, env: String): HttpClientEnvironmentsProvider.EnvironmentDescriptor? {
  // Null when the event carries no PSI file.
  val psiFile = e.getData(CommonDataKeys.PSI_FILE) ?: return null
  return HttpClientEnvironmentsProvider.getByName(psiFile, env)
}
