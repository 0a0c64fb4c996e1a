/*
 * Maps the identity string of RubyPreferableLanguageChatContextPartProvider's context item, its
 * qualified class name, back to that class.
 */
package com.intellij.ruby.llm

import com.intellij.ml.llm.core.chat.context.ChatContextItemIdentityExtension
import kotlin.reflect.KClass

internal class RubyChatContextItemIdentityProvider : ChatContextItemIdentityExtension {
  override fun mapIdentityToClass(): Map<String, KClass<*>> {
    val qualifiedName = RubyPreferableLanguageChatContextPartProvider::class.qualifiedName!!
    return mapOf(qualifiedName to RubyPreferableLanguageChatContextPartProvider::class)
  }
}
