/*
 * Debug action that resolves the project's Git blob hashes on a cancellable background task and
 * writes the result to the log at warning level. It is enabled only while the project's Git hashes
 * service is valid.
 */
package com.intellij.indexing.shared.ultimate.git

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbAwareAction

class DumpGitFileHashes : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  override fun update(e: AnActionEvent) {
    val project = e.project
    e.presentation.isEnabled = project != null && project.service<GitHashesProjectService>().isValid()
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    object : Task.Backgroundable(project, "Calculating Git Blobs", true) {
      override fun run(indicator: ProgressIndicator) {
        val hashes = project.service<GitHashesProjectService>().resolveGitHashes(indicator)
        // A null result is logged as the text null.
        thisLogger().warn("Computed Git Blobs: $hashes")
      }
    }.queue()
  }
}
