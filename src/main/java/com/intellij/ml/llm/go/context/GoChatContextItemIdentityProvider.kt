/*
 * Maps the qualified class name of GoLandPreferableLanguageChatContextPartProvider to that class,
 * so the identity key resolves back to it.
 */
package com.intellij.ml.llm.go.context

import com.intellij.ml.llm.core.chat.context.ChatContextItemIdentityExtension
import kotlin.reflect.KClass

class GoChatContextItemIdentityProvider : ChatContextItemIdentityExtension {

  override fun mapIdentityToClass(): Map<String, KClass<*>> {
    return mapOf(GoLandPreferableLanguageChatContextPartProvider::class.qualifiedName!! to GoLandPreferableLanguageChatContextPartProvider::class)
  }

}
