package com.intellij.ml.llm.core.chat.session

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/**
 * Creates the chat sessions of a project: regular ones, kept in the chat history, and temporary
 * ones, used by editor generations and not shown as chats.
 */
interface ChatSessionHost {
  suspend fun createChatSession(creationContext: ChatCreationContext): ChatSession

  suspend fun createTempChatSession(creationContext: ChatCreationContext): ChatSession

  companion object {
    fun getInstance(project: Project): ChatSessionHost = project.service()
  }
}
