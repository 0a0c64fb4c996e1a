package com.intellij.ml.llm.core.chat.ui.chat

import ai.grazie.model.llm.chat.LLMChatRole
import com.intellij.ml.llm.core.CHAT_TITLE_GENERATION_PROMPT_ID
import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.SimpleChat
import com.intellij.ml.llm.core.grazieAPI.sendGrazieChatRequest
import com.intellij.ml.llm.core.models.openai.AiChatMessage
import com.intellij.ml.llm.core.models.toGrazieChat
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

/**
 * The logger is keyed to the controller's companion class.
 */
private val logger = Logger.getInstance(AIAssistantChatPanelController.Companion::class.java)

/**
 * Joins a chat panel to its chat session: sends what the user types, shows the session's messages in the [view],
 * and titles the chat once its first answer is complete.
 */
class AIAssistantChatPanelController(val project: Project, val session: ChatSession, val view: AIAssistantChatPanel) {
  /**
   * Shows every message of the session, then each new one, until the panel is closed.
   */
  suspend fun run(): Unit = coroutineScope {
    launch { session.messagesFlow.collect(TitleIfNeededCollector(this@AIAssistantChatPanelController, this)) }
    flow(AIAssistantChatPanelControllerInvokeSuspendInlinedTransformClosure1x1(session.messagesFlow, AtomicReference(true), this@AIAssistantChatPanelController))
      .collect { view.addMessage(it) }
  }

  /**
   * Sends [text] as the user's next message; failures show on the answer message.
   */
  fun sendRequest(text: String) {
    AIAssistantServiceScope.getScope(project).launch {
      try {
        session.send(project, text, SimpleChat)
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Throwable) {
        logger.info("Chat request failed", e)
      }
    }
  }

  /**
   * Asks the AI service for a short title of the chat of [messages] and streams it into the session's title;
   * a refused request leaves the title as it is.
   */
  suspend fun generateTitle(messages: List<ChatMessage>) {
    val chat = messages.map { AiChatMessage(it.author.toLLMChatRole(), it.text) } +
               AiChatMessage(LLMChatRole.User, "Give this chat a title of at most five words. Answer with the title only.")
    val titleClosure = AIAssistantChatPanelControllerGenerateTitleClosure2(StringBuilder(), this)
    try {
      sendGrazieChatRequest(project, CHAT_TITLE_GENERATION_PROMPT_ID, chat.toGrazieChat())?.collect { titleClosure(it.content) }
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Throwable) {
      logger.info("Chat title request failed", e)
    }
  }

  companion object
}
