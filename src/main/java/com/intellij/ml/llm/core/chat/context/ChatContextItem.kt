package com.intellij.ml.llm.core.chat.context

/**
 * This class represents part of chat context visible by user
 */
data class ChatContextItem(
  /**
   * Identifier of the item, SHOULD be FQN of extension from which context was obtained
   */
  val identity: String,

  /*
   * Text of the context
   */
  val text: String,
)
