/*
 * For any chat, collect returns one item naming the operating system, read from the JVM system
 * properties each time items are collected.
 */
package com.intellij.ml.llm.core.chat.context.providers

import com.intellij.ml.llm.core.chat.context.BehaviourChatContext
import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.DumbAwareChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.project.Project

/**
 * Tells the model the system the user works on.
 */
internal class EnvironmentChatContextProvider : BehaviourChatContext, DumbAwareChatContextProvider {
  /**
   * Applies to every chat whatever the project.
   */
  override fun isApplicable(project: Project, creationContext: ChatCreationContext): Boolean = true

  override suspend fun collect(project: Project, creationContext: ChatCreationContext): List<ChatContextItem> {
    // Non-null for this named top-level class, so exactly one item results.
    val key = EnvironmentChatContextProvider::class.qualifiedName ?: return emptyList()
    return listOf(ChatContextItem(key, "The user works in the IDE on ${System.getProperty("os.name")} ${System.getProperty("os.version")}."))
  }
}
