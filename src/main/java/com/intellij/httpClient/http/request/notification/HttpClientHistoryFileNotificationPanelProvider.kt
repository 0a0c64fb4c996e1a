/*
 * Shows an editor notification panel for a file while the project's response file manager holds a
 * formatting job for it. Without the manager or a job, null is returned and no panel appears;
 * otherwise each editor gets a new panel.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.http.request.run.HttpClientResponseFileManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.EditorNotifications
import java.util.function.Function
import javax.swing.JComponent

internal class HttpClientHistoryFileNotificationPanelProvider : EditorNotificationProvider {

  override fun collectNotificationData(
    project: Project,
    file: VirtualFile
  ): Function<in FileEditor, out JComponent?>? {
    val responseFileService = HttpClientResponseFileManager.getInstanceIfCreated(project) ?: return null
    val job = responseFileService.filesHolder.getFileFormattingJob(file) ?: return null
    return Function {
      // Each invocation of this function adds one more completion callback to the same job.
      val panel = HttpClientHistoryFileNotificationPanel(it)
      // refresh notifications once formatting of the file has finished
      job.invokeOnCompletion { EditorNotifications.getInstance(project).updateNotifications(file) }
      panel
    }
  }
}
