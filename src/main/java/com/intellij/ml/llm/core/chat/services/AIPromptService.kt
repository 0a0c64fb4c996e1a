package com.intellij.ml.llm.core.chat.services

import com.intellij.ml.llm.core.chat.context.ChatAttachment

/**
 * How the pieces of a chat are written into the prompt sent to the AI service.
 */
object AIPromptService {
  /**
   * An attachment of a chat message: its name, then its text as a code block.
   */
  fun chatHistoryAttachmentCapture(attachment: ChatAttachment): String =
    "${attachment.name}:\n```\n${attachment.text}\n```"
}
