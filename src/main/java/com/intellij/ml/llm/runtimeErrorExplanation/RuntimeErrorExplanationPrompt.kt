/*
 * Pairs one formatted text for display with a separate formatted text and its related-code
 * attachments.
 */
package com.intellij.ml.llm.runtimeErrorExplanation

import com.intellij.ml.llm.core.chat.context.RelatedCodeChatAttachmentWithFile
import com.intellij.ml.llm.core.models.openai.FormattedString

data class RuntimeErrorExplanationPrompt(
  val displayText: FormattedString,
  val text: FormattedString,
  val attachments: List<RelatedCodeChatAttachmentWithFile>
)
