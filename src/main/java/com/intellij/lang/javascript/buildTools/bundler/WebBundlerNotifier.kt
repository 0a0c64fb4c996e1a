/*
 * Shows a bundler notification about a file path. The notification is titled with the bundler's
 * display name and sent to the notification group whose id equals the bundler id. Clicking it
 * opens the file at that path in an editor, and an optional action can be added to it. Repeats are
 * suppressed per path through a process-wide map from each path to its last message.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFileManager
import java.util.concurrent.ConcurrentHashMap

/** A `notify` function wrapper that skips sending the same notification for the given path. */
object WebBundlerNotifier {
  private val lastMessages = ConcurrentHashMap<String, String>()

  fun notify(project: Project, @NlsContexts.NotificationContent message: String, type: MessageType,
             path: String, bundlerId: String, action: AnAction? = null) {
    // put stores the new message and returns the previous one in a single step. The map therefore
    // already holds this message even when the notification is skipped below.
    val lastMessagesForPath = lastMessages.put(path, message)

    if (message == lastMessagesForPath) {
      return
    }

    // For an unknown bundler id nothing is shown, yet the message stays recorded for the path.
    val definition = WebBundlerDefinitionsProvider.getInstance(project).findDefinitionById(bundlerId) ?: return
    NotificationGroupManager.getInstance().getNotificationGroup(definition.id)
      .createNotification(definition.presentation, message, type.toNotificationType())
      .setListener { _, _ ->
        VirtualFileManager.getInstance().findFileByUrl(VfsUtil.pathToUrl(path))?.run {
          FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, this), true)
        }
      }
      .apply {
        if (action != null) {
          addAction(action)
        }
      }
      .notify(project)
  }
}
