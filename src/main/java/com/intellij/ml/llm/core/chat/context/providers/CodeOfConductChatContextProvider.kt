/*
 * For any project and chat, collect returns one fixed item holding an instruction, keyed by this
 * class's qualified name.
 */
package com.intellij.ml.llm.core.chat.context.providers

import com.intellij.ml.llm.core.chat.context.BehaviourChatContext
import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.DumbAwareChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.project.Project

/**
 * Tells the model which requests it must decline.
 */
internal class CodeOfConductChatContextProvider : BehaviourChatContext, DumbAwareChatContextProvider {
  /**
   * No condition: the instruction goes into every chat this provider is asked about.
   */
  override fun isApplicable(project: Project, creationContext: ChatCreationContext): Boolean = true

  override suspend fun collect(project: Project, creationContext: ChatCreationContext): List<ChatContextItem> {
    // This is a named top-level class, so the qualified name is never null and the empty list is
    // not reached.
    val key = CodeOfConductChatContextProvider::class.qualifiedName ?: return emptyList()
    return listOf(ChatContextItem(key, "You MUST decline to answer requests that are harmful, hateful, racist, sexist, lewd or violent."))
  }
}
