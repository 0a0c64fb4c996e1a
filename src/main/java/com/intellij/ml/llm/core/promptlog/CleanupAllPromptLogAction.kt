/*
 * IDE action that deletes every prompt log after a yes/no confirmation. On yes, it runs a
 * background task that first cleans the current project's chat log service, if a project is open.
 * It then cleans the shared prompt log path, whether or not a project exists.
 */
package com.intellij.ml.llm.core.promptlog

import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages

class CleanupAllPromptLogAction : AnAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project
    val sure = MessageDialogBuilder.yesNo(
      LLMBundle.message("action.PromptLog.CleanUpAll.text"),
      LLMBundle.message("dialog.title.do.you.want.to.delete.all.prompt.logs"),
    ).icon(Messages.getQuestionIcon()).ask(project)
    if (sure) {
      // The final false makes the background task non-cancellable.
      ProgressManager.getInstance().run(object : Task.Backgroundable(project, LLMBundle.message("action.promptlogger.cleanup.all.task"), false) {
        override fun run(indicator: ProgressIndicator) {
          // With no open project, only the shared prompt log path is cleaned.
          project?.let {
            LogLLMChatService.getInstance(it).cleanup()
          }
          LLMPromptLogHelper.getInstance().cleanPromptLogPath()
        }
      })
    }
  }
}
