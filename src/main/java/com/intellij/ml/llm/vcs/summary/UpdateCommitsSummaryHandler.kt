/*
 * When the commit-summary setting is enabled after a Git update, this returns one notification
 * action that builds and queues a summary task for each updated repository and its hash range;
 * otherwise it returns no actions.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.notification.NotificationAction
import com.intellij.openapi.project.Project
import git4idea.repo.GitRepository
import git4idea.update.GitPostUpdateHandler
import git4idea.update.HashRange

class UpdateCommitsSummaryHandler : GitPostUpdateHandler {

  override fun getActions(project: Project, ranges: Map<GitRepository, HashRange>): List<NotificationAction> {
    if (!LLMSettingsManager.getInstance().isUpdateGenerateCommitSummaryEnabled) return emptyList()

    val actionText = LLMBundle.message("action.ai.generated.summary.notification.action.text")
    val action = NotificationAction.createSimple(actionText) {
      for ((repo, range) in ranges) {
        val task = UpdateCommitSummary(project, repo, range).createTask()
        // createTask may return null, so only the tasks it does create are queued.
        task?.queue()
      }
    }
    return listOf(action)
  }
}
