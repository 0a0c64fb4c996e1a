/*
 * For any project and chat, collect returns one fixed item, under this class's qualified name,
 * that sets the model's role.
 */
package com.intellij.ml.llm.core.chat.context.providers

import com.intellij.ml.llm.core.chat.context.BehaviourChatContext
import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.DumbAwareChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.project.Project

/**
 * Tells the model the role it plays in every chat.
 */
internal class RoleChatContextProvider : BehaviourChatContext, DumbAwareChatContextProvider {
  /**
   * Unconditional: every chat gets the role.
   */
  override fun isApplicable(project: Project, creationContext: ChatCreationContext): Boolean = true

  override suspend fun collect(project: Project, creationContext: ChatCreationContext): List<ChatContextItem> {
    // Never null here, as the class is named and top-level, so the list always holds one item.
    val key = RoleChatContextProvider::class.qualifiedName ?: return emptyList()
    return listOf(ChatContextItem(key, "You are a helpful programming assistant built into the IDE."))
  }
}
