package com.intellij.ml.llm.core.chat.session

import com.intellij.ml.llm.core.chat.messages.CompletableMessage

/**
 * Told about the last message of a chat session each time the session's messages change.
 */
fun interface ChatSessionMessageListener {
  fun onMessagesChanged(message: CompletableMessage)
}
