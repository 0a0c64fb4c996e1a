/*
 * For any project and chat, collect returns one fixed item, under this class's qualified name,
 * asking for Markdown replies with fenced, language-tagged code.
 */
package com.intellij.ml.llm.core.chat.context.providers

import com.intellij.ml.llm.core.chat.context.BehaviourChatContext
import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.DumbAwareChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.project.Project

/**
 * Tells the model how to format its replies.
 */
internal class ReplyFormatChatContextProvider : BehaviourChatContext, DumbAwareChatContextProvider {
  /**
   * Every project and creation context qualifies.
   */
  override fun isApplicable(project: Project, creationContext: ChatCreationContext): Boolean = true

  override suspend fun collect(project: Project, creationContext: ChatCreationContext): List<ChatContextItem> {
    // The qualified name exists for this named top-level class, so one item is always returned.
    val key = ReplyFormatChatContextProvider::class.qualifiedName ?: return emptyList()
    return listOf(ChatContextItem(key, "You MUST reply in Markdown and put every code snippet in a fenced code block naming its language."))
  }
}
