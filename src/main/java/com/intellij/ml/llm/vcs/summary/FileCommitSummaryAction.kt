/*
 * Action that builds a commit summary for the files selected in the current context and queues the
 * task if createTask returns one. update runs on a background thread. It hides the action unless
 * the setting is on and files are selected, and it disables the action while the assistant is
 * inactive.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.vcs.actions.VcsContextUtil

class FileCommitSummaryAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val paths = VcsContextUtil.selectedFilePaths(e.dataContext)
    // e.project!! throws if the event has no project; a null task means nothing is queued.
    FileCommitSummary(e.project!!, paths).createTask()?.queue()
  }

  override fun update(e: AnActionEvent) {
    val paths = VcsContextUtil.selectedFilePaths(e.dataContext)
    val applicable = LLMSettingsManager.getInstance().isFileGenerateCommitSummaryEnabled && paths.isNotEmpty()
    e.presentation.isEnabled = AIAssistantUIUtil.isAssistantActive(e.project) && applicable
    e.presentation.isVisible = applicable
  }
}
