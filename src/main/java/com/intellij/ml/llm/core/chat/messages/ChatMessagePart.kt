/*
 * Models one piece of a message as text or code, each with its own kind tag.
 */
package com.intellij.ml.llm.core.chat.messages

sealed interface ChatMessagePart {
  val text: String
  val kind: ChatMessagePartKind

  data class TextChatMessagePart(override val text: String, override val kind: ChatMessagePartKind) : ChatMessagePart
  /**
   * The language is nullable, so callers must handle a code part that has none.
   */
  data class CodeChatMessagePart(
    override val text: String,
    val language: String?,
    override val kind: ChatMessagePartKind,
  ) : ChatMessagePart
}
