package com.intellij.ml.llm.jupyter

import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

// Brings up the AI Assistant chat tool window for the given project.
internal class PyExplainDataFrameActionPerformChatActionClosure2(
  private val project: Project,
) : suspend (CoroutineScope) -> Unit {
  /**
   * The scope argument is never used; this closure only opens the tool window, so it can run under
   * any coroutine scope.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    AIAssistantToolWindowFactory.activateToolWindow(project)
  }
}
