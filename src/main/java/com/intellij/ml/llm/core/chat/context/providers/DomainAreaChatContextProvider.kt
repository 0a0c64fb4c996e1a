/*
 * For any project and chat, collect returns one fixed item, under this class's qualified name,
 * that limits the topics the model answers.
 */
package com.intellij.ml.llm.core.chat.context.providers

import com.intellij.ml.llm.core.chat.context.BehaviourChatContext
import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.DumbAwareChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.project.Project

/**
 * Keeps the chat to the subject of software development.
 */
internal class DomainAreaChatContextProvider : BehaviourChatContext, DumbAwareChatContextProvider {
  /**
   * Holds for every project and creation context.
   */
  override fun isApplicable(project: Project, creationContext: ChatCreationContext): Boolean = true

  override suspend fun collect(project: Project, creationContext: ChatCreationContext): List<ChatContextItem> {
    // Never null for a named top-level class, so the item is always produced.
    val key = DomainAreaChatContextProvider::class.qualifiedName ?: return emptyList()
    return listOf(ChatContextItem(key, "You MUST answer only questions about software development, programming and the tools for it."))
  }
}
