package com.intellij.ml.llm.core.chat.session.impl

import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.FocusedChatSessionHost
import com.intellij.openapi.project.Project

/**
 * The project's focused chat host: the content of the assistant tool window, once the tool window is filled.
 */
class FocusedChatSessionHostImpl(private val project: Project) : FocusedChatSessionHost {
  override fun focusChatSession(chatSession: ChatSession) {
    AIAssistantToolWindowFactory.getContent(project)?.focusedChatManager?.focusChatSession(chatSession)
  }
}
