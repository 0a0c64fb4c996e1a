package com.intellij.ml.llm.core.chat.messages

/**
 * Identifies who wrote a message: the assistant or the user.
 */
enum class ChatMessageAuthor {
  Assistant, User
}
