/*
 * Holds a chat's context items and renders them as newline-joined text, optionally keeping only
 * the items that pass a predicate; the companion's filter drops behaviour items.
 */
package com.intellij.ml.llm.core.chat.session

import com.intellij.ml.llm.core.chat.context.BehaviourChatContext
import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.ChatContextItemIdentityService

data class ChatContext(
  val items: List<ChatContextItem>
) {

  override fun toString(): String = toString(items)

  fun toString(filter: (ChatContextItem) -> Boolean): String = toString(items.filter(filter))
  
  /**
   * Items are joined by single newlines with no trailing newline, so an empty list yields an empty
   * string.
   */
  private fun toString(items: List<ChatContextItem>): String = items.joinToString("\n") { it.text }

  companion object {
    val filterBehaviourContextItem: (ChatContextItem) -> Boolean = { !isBehaviourContextItem(it) }

    // An item is a behaviour item when its provider class directly extends BehaviourChatContext
    private fun isBehaviourContextItem(item: ChatContextItem): Boolean {
      // An item whose identity maps to no provider class is not treated as behaviour, so the
      // filter keeps it.
      val providerClass = ChatContextItemIdentityService.getInstance().getProviderClass(item.identity) ?: return false
      return providerClass.supertypes.any { it.classifier == BehaviourChatContext::class }
    }
  }
}
