package com.intellij.ml.llm.core.chat

import com.intellij.ml.llm.core.chat.ui.AIAssistantContainerPanel
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import java.awt.BorderLayout

/**
 * The assistant's chat tool window: its content is the container panel, which starts on a new chat, or on the login
 * panel while no account is signed in.
 */
class AIAssistantToolWindowFactory : ToolWindowFactory {
  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    val container = AIAssistantContainerPanel(project, project)
    project.putUserData(CONTAINER_KEY, container)
    toolWindow.component.add(container, BorderLayout.CENTER)
    container.goToPanel(null)
  }

  companion object {
    const val TOOL_WINDOW_ID = "AIAssistant"

    private val CONTAINER_KEY = Key.create<AIAssistantContainerPanel>("AIAssistant.ContainerPanel")

    /**
     * The project's assistant tool window; null while it is not registered.
     */
    fun getToolWindow(project: Project): ToolWindow? = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID)

    /**
     * The content of the project's assistant tool window; null until the tool window is filled.
     */
    fun getContent(project: Project?): AIAssistantContainerPanel? = project?.getUserData(CONTAINER_KEY)

    /**
     * Shows the assistant tool window; nothing happens while it is not registered.
     */
    fun activateToolWindow(project: Project) {
      getToolWindow(project)?.activate(null)
    }

    /**
     * Brings up the assistant tool window and starts activating the assistant: the licence dialog of the AI product.
     */
    fun activateAction(project: Project?) {
      if (project != null) activateToolWindow(project)
      AIAssistantUIUtil.activateLicense(project)
    }
  }
}
