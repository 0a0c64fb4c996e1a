/*
 * Resets a project's Node.js interpreter reference to 'node' looked up via PATH and can optionally
 * tell the user with an information notification. The notification text names '%Path%' on Windows
 * and '$PATH' elsewhere. Both its OK action and its configure-interpreter action expire it.
 */
@file:JvmName("NodeJsInterpreterManagerStartupActivityKt")

package com.intellij.javascript.nodejs.interpreter

import com.intellij.CommonBundle
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.settings.NodeSettingsConfigurable
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo

internal fun updateProjectInterpreterRef(project: Project, showNotification: Boolean) {
  NodeJsInterpreterManager.getInstance(project).interpreterRef =
    NodeJsLocalInterpreterType.createNodeFromPathRef()

  // The reference has already been replaced at this point, so it changes even when no notification
  // is shown.
  if (!showNotification) {
    return
  }

  val notificationGroup = getNotificationGroup()
  val notification = notificationGroup.createNotification(
    JavaScriptBundle.message("node.js.invalid.node", if (SystemInfo.isWindows) "%Path%" else "\$PATH"),
    NotificationType.INFORMATION)
  notification.addAction(DumbAwareAction.create(CommonBundle.message("button.ok")) { notification.expire() })
  notification.addAction(NodeSettingsConfigurable.createConfigureInterpreterAction(project) { notification.expire() })
  notification.notify(project)
}

private fun getNotificationGroup(): NotificationGroup {
  // The group must be registered under exactly this name. A missing group throws AssertionError
  // instead of yielding null.
  return NotificationGroupManager.getInstance().getNotificationGroup("Node.js interpreter")
         ?: throw AssertionError("Cannot find notificationGroup 'Node.js interpreter'")
}
