package com.intellij.ml.llm.core.actions

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

/**
 * An action to activate the AI Assistant.
 * It is only available while the assistant is not already active in the project.
 */
class AIAssistantActivate : DumbAwareAction(LLMBundle.message("action.AIAssistant.Activate.text")) {
  override fun actionPerformed(e: AnActionEvent) {
    AIAssistantToolWindowFactory.activateAction(e.project)
  }

  /**
   * Hidden and disabled without a project or once the assistant is active, so the action only
   * appears while there is something to activate.
   */
  override fun update(e: AnActionEvent) {
    val project = e.project
    e.presentation.setEnabledAndVisible(project != null && !AIAssistantUIUtil.isAssistantActive(project))
  }

  /**
   * Update runs on a background thread, so the check above must not touch UI state.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
