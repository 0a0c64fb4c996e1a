package com.intellij.ml.llm.core.chat.parts

import com.intellij.ml.llm.core.chat.messages.ChatMessage

/**
 * One piece of a chat message as it is laid out: plain text or a fenced code block.
 */
interface MessagePart {
  val type: Type

  val message: ChatMessage

  /**
   * The piece as written in the message; a code block keeps its fences.
   */
  val textContent: String

  enum class Type {
    PlainText,
    CodeEditor,
  }
}
