/*
 * Maps the fully qualified provider class name, which is the identity string its context item
 * carries, back to that class.
 */
package com.intellij.php.llm.chat

import com.intellij.ml.llm.core.chat.context.ChatContextItemIdentityExtension
import kotlin.reflect.KClass

internal class PhpChatContextItemIdentityProvider : ChatContextItemIdentityExtension {
  override fun mapIdentityToClass(): Map<String, KClass<*>> =
    mapOf(
      PhpPreferableLanguageChatContextPartProvider::class.qualifiedName!! to PhpPreferableLanguageChatContextPartProvider::class
    )
}
