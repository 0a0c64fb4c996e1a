/*
 * Registers this module's chat context item identity: the fully qualified name of
 * JSPreferableLanguageChatContextPartProvider maps to that class, the same name collect uses as
 * the item id.
 */
package com.intellij.ml.llm.javascript.chat.context

import com.intellij.ml.llm.core.chat.context.ChatContextItemIdentityExtension
import kotlin.reflect.KClass

class JSChatContextItemIdentityProvider : ChatContextItemIdentityExtension {
  override fun mapIdentityToClass(): Map<String, KClass<*>> {
    // The `!!` cannot fail here because a top-level named class always has a qualified name.
    val qualifiedName = JSPreferableLanguageChatContextPartProvider::class.qualifiedName!!
    return mapOf(qualifiedName to JSPreferableLanguageChatContextPartProvider::class)
  }
}
