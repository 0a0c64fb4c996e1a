/*
 * Turns related-code chat attachments into markdown for a markdown log by passing their text, this
 * logger's directory and the attached file's path to CodeSnippet.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.ml.llm.core.models.openai.MarkdownLogger
import com.intellij.ml.llm.core.promptlog.CodeSnippet
import java.nio.file.Path

/**
 * A [RelatedCodeChatAttachmentMarkdownLogger] is a markdown logger for the [RelatedCodeChatAttachmentWithFile]s.
 */
class RelatedCodeChatAttachmentMarkdownLogger(val dir: Path) : MarkdownLogger<RelatedCodeChatAttachmentWithFile> {
  override fun isSupported(item: Any): Boolean = item is RelatedCodeChatAttachmentWithFile

  override fun toMarkdown(item: RelatedCodeChatAttachmentWithFile): String {
    // The path is null when the attachment has no pointer or the pointer has no file.
    return CodeSnippet.toMarkdown(item.text, dir, item.virtualFilePointer?.file?.path)
  }
}
