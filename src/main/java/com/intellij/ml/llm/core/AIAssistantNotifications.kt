package com.intellij.ml.llm.core

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager

/**
 * The id of the assistant's notification group, as registered in the plugin descriptor.
 */
const val AI_ASSISTANT_NOTIFICATION_GROUP_ID: String = "AI Assistant"

fun createNotificationGroup(): NotificationGroup =
  NotificationGroupManager.getInstance().getNotificationGroup(AI_ASSISTANT_NOTIFICATION_GROUP_ID)
