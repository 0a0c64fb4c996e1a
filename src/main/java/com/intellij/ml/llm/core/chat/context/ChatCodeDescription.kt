package com.intellij.ml.llm.core.chat.context

/**
 * Holds the same code twice, once for display and once for the model.
 */
data class ChatCodeDescription(
  val displayCode: String, // Text that user sees
  val internalCode: String, // Text that LLM will see
  val attachments: List<ChatAttachment>
)
