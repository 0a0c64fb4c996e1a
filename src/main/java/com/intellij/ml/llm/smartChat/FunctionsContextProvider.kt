/*
 * Adds a fixed instruction block to the chat context, gated by isApplicable on the smart-chat
 * setting. The block tells the model to call only the functions it was given and not to recommend
 * functions from the functions or ai.functions namespaces.
 */
package com.intellij.ml.llm.smartChat

import com.intellij.ml.llm.core.chat.context.BehaviourChatContext
import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.DumbAwareChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.project.Project

internal class FunctionsContextProvider : BehaviourChatContext, DumbAwareChatContextProvider {
  override fun isApplicable(project: Project, creationContext: ChatCreationContext): Boolean {
    return LLMSettingsManager.getInstance().isSmartChatEnabled
  }

  override suspend fun collect(project: Project, creationContext: ChatCreationContext): List<ChatContextItem> {
    // The fully qualified class name is the item key, and if Kotlin cannot produce one, no context
    // item is added.
    val key = FunctionsContextProvider::class.qualifiedName ?: return emptyList()
    val code =
      """
      You MUST only call functions you have been provided with.
      You MUST NOT advise to use provided functions from functions or ai.functions namespace
                                            """
    return listOf(ChatContextItem(key, code))
  }
}
