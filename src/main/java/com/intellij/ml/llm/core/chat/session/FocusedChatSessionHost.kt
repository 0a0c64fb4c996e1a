package com.intellij.ml.llm.core.chat.session

/**
 * Brings a chat session to the front in the chat tool window; called on the EDT.
 */
interface FocusedChatSessionHost {
  fun focusChatSession(chatSession: ChatSession)
}
