/*
 * Names the two message authors and maps each to the LLM chat role of the same name.
 */
package com.intellij.ml.llm.core.chat.messages

import ai.grazie.model.llm.chat.LLMChatRole

enum class ChatMessageAuthor {
  Assistant, User;

  fun toLLMChatRole(): LLMChatRole = when (this) {
    Assistant -> LLMChatRole.Assistant
    User -> LLMChatRole.User
  }
}
