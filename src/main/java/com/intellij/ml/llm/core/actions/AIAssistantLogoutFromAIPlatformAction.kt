/*
 * Logs the user out of the AI platform through the auth service singleton, blocking the UI with a
 * modal progress dialog until the logout call returns.
 */
package com.intellij.ml.llm.core.actions

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.ide.progress.runWithModalProgressBlocking

class AIAssistantLogoutFromAIPlatformAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // With no project there is nothing to attach the modal progress to, so the action returns
    // without logging out.
    val project = e.project ?: return
    runWithModalProgressBlocking(project, LLMBundle.message("ai.assistant.log.out.from.ai.platform.progress.title")) {
      GrazieJbaAuthService.getInstance().logOutFromGrazie()
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
