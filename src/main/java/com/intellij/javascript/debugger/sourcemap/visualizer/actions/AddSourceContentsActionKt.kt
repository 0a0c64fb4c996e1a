/*
 * Provides the notification group shared by the source map actions, looked up by name from the
 * platform only on first use.
 */
@file:JvmName("AddSourceContentsActionKt")

package com.intellij.javascript.debugger.sourcemap.visualizer.actions

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import org.jetbrains.annotations.NonNls

internal val NOTIFICATION_GROUP: NotificationGroup by lazy {
  NotificationGroupManager.getInstance().getNotificationGroup("Source Map")
}

@NonNls
private const val SOURCES_CONTENT = "sourcesContent"
