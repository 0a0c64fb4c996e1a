/*
 * Base for actions that send a mock user message into the active chat session. update shows the
 * action only when both a project and a current session are available. actionPerformed asks the
 * subclass for a message and sends it from a coroutine in the project's service scope.
 */
package com.intellij.ml.llm.core.chat.actions

import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.SimpleChat
import com.intellij.ml.llm.core.chat.messages.impl.UserMessage
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.DumbAwareAction
import kotlinx.coroutines.launch

sealed class AIAssistantMockMessageAction(text: String) : DumbAwareAction(text) {
  abstract suspend fun createMessage(chat: ChatSession): MockUserMessage

  override fun update(e: AnActionEvent) {
    val project = e.project
    val session = e.dataContext.getData(ChatSession.currentSession)
    e.presentation.isEnabledAndVisible = project != null && session != null
  }

  /**
   * update reads only the project and the data context, so it runs on a background thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val chat = e.dataContext.getData(ChatSession.currentSession) ?: return
    AIAssistantServiceScope.getScope(project).launch {
      runCatching {
        // Any exception from creating, casting or sending the message is caught by runCatching and
        // logged instead of propagating.
        val message = createMessage(chat) as UserMessage
        chat.sendMessage(project, message, SimpleChat) { }
      }.getOrLogException(thisLogger())
    }
  }
}
