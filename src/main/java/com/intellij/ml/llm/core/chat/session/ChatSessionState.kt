package com.intellij.ml.llm.core.chat.session

/**
 * Whether a chat session is waiting for an answer ([Busy]) or can take the next message ([Ready]).
 */
enum class ChatSessionState {
  Ready,
  Busy,
}
