/*
 * Tags a message part as either plain text or code.
 */
package com.intellij.ml.llm.core.chat.messages

enum class ChatMessagePartKind {
  Text, Code,
}
