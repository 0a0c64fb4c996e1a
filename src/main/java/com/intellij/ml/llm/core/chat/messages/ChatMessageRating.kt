/*
 * Rating a chat message can carry, with None meaning no rating.
 */
package com.intellij.ml.llm.core.chat.messages

enum class ChatMessageRating {
  None, Like, Dislike
}
