/*
 * Debug action that computes a Git blob hash for the file in the current action context and shows
 * it as hex in an info dialog. It is enabled only when a project and a virtual file are present
 * and the project's Git hashes service reports itself valid.
 */
package com.intellij.indexing.shared.ultimate.git

import com.intellij.indexing.shared.git.SharedGitHashesService
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.indexing.FileContentImpl
import java.util.HexFormat

@Suppress("TestOnlyProblems")
class ComputeGitFileHash : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  override fun update(e: AnActionEvent) {
    val project = e.project
    e.presentation.isEnabled = project != null && project.service<GitHashesProjectService>().isValid() && e.getData(PlatformDataKeys.VIRTUAL_FILE) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val file = e.getData(PlatformDataKeys.VIRTUAL_FILE) ?: return
    val hash = object : SharedIndexHashProviderBase() {
      override fun <Y> computeGitHash(file: VirtualFile, action: (GitBlobSet, VirtualFile) -> Y?): Y? {
        // Delegates the lookup to the application-level SharedGitHashesService, passing the
        // callback through unchanged.
        return service<SharedGitHashesService>().computeGitHash(file, action = action)
      }
    }.computeHash(FileContentImpl.createByContent(file, ThrowableComputable { error("No content for $file ") }))
    // A null hash stays null and appears in the dialog as the text null.
    val hex = hash?.let { HexFormat.of().formatHex(it) }
    Messages.showInfoMessage(project, "File $file has hash: $hex", "Git Blob hash")
  }
}
