package com.intellij.ml.llm.core.chat.session.impl

import com.intellij.ml.llm.core.chat.context.collectChatContextList
import com.intellij.ml.llm.core.chat.session.ChatContext
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The project's chat sessions, each with the chat context its registered providers give for how it was started;
 * regular sessions are kept (newest last), temporary ones are not.
 */
class ChatSessionHostImpl(private val project: Project) : ChatSessionHost {
  private val sessions = CopyOnWriteArrayList<ChatSession>()

  val chatSessions: List<ChatSession> get() = sessions

  override suspend fun createChatSession(creationContext: ChatCreationContext): ChatSession =
    createTempChatSession(creationContext).also { sessions.add(it) }

  override suspend fun createTempChatSession(creationContext: ChatCreationContext): ChatSession =
    ChatSessionImpl(creationContext, ChatContext(collectChatContextList(project, creationContext)))
}
