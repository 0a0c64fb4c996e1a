package com.intellij.ml.llm.core.chat.context

import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * Adds context items to a new chat. Providers are asked in extension order; each may also drop
 * items collected so far by returning another list from [filterItems].
 */
interface ChatContextProvider {
  /**
   * Called under a read action.
   */
  fun isApplicable(project: Project, creationContext: ChatCreationContext): Boolean

  suspend fun collect(project: Project, creationContext: ChatCreationContext): List<ChatContextItem>

  /**
   * Returning the same list keeps every item.
   */
  fun filterItems(items: List<ChatContextItem>, creationContext: ChatCreationContext): List<ChatContextItem> = items

  companion object {
    val EP_NAME = ExtensionPointName<ChatContextProvider>("com.intellij.chatContextProvider")
  }
}
