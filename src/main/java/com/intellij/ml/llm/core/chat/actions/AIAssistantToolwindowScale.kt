/*
 * Opens a font size popup over the AI Assistant tool window, backed by a scale model that each
 * action instance holds. The action is shown only while the tool window's content is the chat
 * panel.
 */
package com.intellij.ml.llm.core.chat.actions

import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.ui.chat.AIAssistantChatPanel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.FontSizePopup

class AIAssistantToolwindowScale : DumbAwareAction() {
  /**
   * Created once and reused by every popup that this action instance opens.
   */
  private val toolwindowScaleModel = ToolwindowScaleModel()

  override fun actionPerformed(e: AnActionEvent) {
    val toolWindow = getToolWindow(e) ?: return
    FontSizePopup.showFontSizePopup(toolwindowScaleModel, toolWindow.component)
  }

  override fun update(e: AnActionEvent) {
    val containerPanel = AIAssistantToolWindowFactory.getContent(e.project)
    e.presentation.isEnabledAndVisible = containerPanel?.content is AIAssistantChatPanel
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  /**
   * Returns null when there is no project, and actionPerformed then does nothing.
   */
  private fun getToolWindow(e: AnActionEvent): ToolWindow? {
    val project = e.project ?: return null
    return AIAssistantToolWindowFactory.getToolWindow(project)
  }
}
