package com.intellij.ml.llm.core.chat

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager

/**
 * The assistant's chat tool window. Only the lookup and activation of the window that the built files call are here.
 */
class AIAssistantToolWindowFactory {
  companion object {
    const val TOOL_WINDOW_ID = "AIAssistant"

    /**
     * The project's assistant tool window; null while it is not registered.
     */
    fun getToolWindow(project: Project): ToolWindow? = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID)

    /**
     * Shows the assistant tool window; nothing happens while it is not registered.
     */
    fun activateToolWindow(project: Project) {
      getToolWindow(project)?.activate(null)
    }
  }
}
