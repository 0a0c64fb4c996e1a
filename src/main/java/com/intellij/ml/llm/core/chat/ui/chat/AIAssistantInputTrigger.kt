package com.intellij.ml.llm.core.chat.ui.chat

/**
 * What submitted the chat input: its send button or the Enter key.
 */
enum class AIAssistantInputTrigger {
  Button, Enter
}
