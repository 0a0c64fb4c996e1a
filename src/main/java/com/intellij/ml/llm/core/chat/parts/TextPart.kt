package com.intellij.ml.llm.core.chat.parts

import com.intellij.ml.llm.core.chat.messages.ChatMessage

/**
 * Carries no parsing of its own, unlike CodePart.
 */
class TextPart(message: ChatMessage) : AbstractMessagePart(message) {
  override val type: MessagePart.Type = MessagePart.Type.PlainText
}
