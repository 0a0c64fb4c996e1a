/*
 * Action that opens the project's current prompt log in an editor. When there is no log file, or
 * the file cannot be found, it shows a warning notification and writes a warning to the IDE log
 * instead.
 */
package com.intellij.ml.llm.core.promptlog

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.createNotificationGroup
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

class OpenPromptLogAction : AnAction() {
  /**
   * Updates for this action run on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    // With no project there is no service to ask, so the action does nothing.
    val project = e.project ?: return

    val service = LogLLMChatService.getInstance(project)
    val logFile = service.logFile
    val logVFile: VirtualFile? = logFile?.let {
      // The refresh lets the virtual file system find a file written to disk since its last scan.
      // It yields null when the file does not exist.
      LocalFileSystem.getInstance().refreshAndFindFileByIoFile(it)
    }
    if (logVFile != null) {
      // Passing true moves focus to the opened editor.
      FileEditorManager.getInstance(project).openFile(logVFile, true)
    }else {
      showNotification(project)
      logger.warn("There is no active prompt log")
    }
  }

  private fun showNotification(project: Project) {
    val notification: Notification = createNotificationGroup()
      .createNotification(LLMBundle.message("action.promptlogger.there.is.no.active.log"), NotificationType.WARNING)
    notification.notify(project)
  }

  companion object {
    private val logger = Logger.getInstance(OpenPromptLogAction::class.java)
  }
}
