/*
 * A menu action that opens the AI Assistant debug dialog for the current project.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class AIAssistantUITestAction : DumbAwareAction("AI Assistant UI Test") {

  companion object {
    /**
     * Visible across the module, but only this class can assign it.
     */
    internal var debugState: AIAssistantDebugState? = null
      private set
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // The title falls back to empty text when the presentation has none.
    AIAssistantUIDialog(project, dialogTitle = this.templatePresentation.text ?: "").show()
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = (e.project != null)
  }
}
