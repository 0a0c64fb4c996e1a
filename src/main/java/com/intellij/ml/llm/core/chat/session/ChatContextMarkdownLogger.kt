/*
 * Renders a ChatContext as markdown text with behaviour items filtered out, and reports support
 * only for ChatContext instances.
 */
package com.intellij.ml.llm.core.chat.session

import com.intellij.ml.llm.core.models.openai.MarkdownLogger

internal class ChatContextMarkdownLogger : MarkdownLogger<ChatContext> {
  override fun toMarkdown(item: ChatContext): String {
    return item.toString(ChatContext.filterBehaviourContextItem)
  }

  override fun isSupported(item: Any): Boolean {
    return item is ChatContext
  }
}
