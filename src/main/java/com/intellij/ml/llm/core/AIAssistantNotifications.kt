package com.intellij.ml.llm.core

import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.grazieAPI.ErrorStateDescriptor
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import kotlinx.coroutines.launch

/**
 * The id of the assistant's notification group, as registered in the plugin descriptor.
 */
const val AI_ASSISTANT_NOTIFICATION_GROUP_ID: String = "AI Assistant"

fun createNotificationGroup(): NotificationGroup =
  NotificationGroupManager.getInstance().getNotificationGroup(AI_ASSISTANT_NOTIFICATION_GROUP_ID)

/**
 * Shows [descriptor]'s text as an error notification of the assistant; an actionable error gets its action as a link.
 */
fun showErrorNotification(project: Project, descriptor: ErrorStateDescriptor) {
  val notification = createNotificationGroup().createNotification(descriptor.text, NotificationType.ERROR)
  if (descriptor is ErrorStateDescriptor.Actionable) {
    notification.addAction(NotificationAction.createSimple(descriptor.linkText) {
      AIAssistantServiceScope.getScope(project).launch { descriptor.action.doAction(project, null) }
    })
  }
  notification.notify(project)
}
