/*
 * Suspending block that asks AIAssistantToolWindowFactory to activate its tool window for the
 * project captured at construction; the scope argument is not used.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

internal class AbstractChatIntentionPerformChatActionClosure2x1(private val project: Project) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    AIAssistantToolWindowFactory.activateToolWindow(project)
  }
}
