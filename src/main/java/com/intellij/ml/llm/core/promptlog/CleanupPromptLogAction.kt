/*
 * IDE action that deletes only the current project's prompt logs, and does nothing when no project
 * is open. It asks a yes/no question that names the project. On yes, it runs the project's chat
 * log service cleanup in a non-cancellable background task.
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

class CleanupPromptLogAction : AnAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project
    if (project != null) {
      val sure = MessageDialogBuilder.yesNo(
        LLMBundle.message("action.PromptLog.CleanUp.text"),
        LLMBundle.message("dialog.title.do.you.want.to.delete.prompt.logs", project.name),
      ).icon(Messages.getQuestionIcon()).ask(project)
      if (sure) {
        ProgressManager.getInstance().run(object : Task.Backgroundable(project, LLMBundle.message("action.promptlogger.cleanup.task", project.name), false) {
          override fun run(indicator: ProgressIndicator) {
            // Unlike the delete-all action, this leaves the shared prompt log path untouched.
            LogLLMChatService.getInstance(project).cleanup()
          }
        })
      }
    }
  }
}
