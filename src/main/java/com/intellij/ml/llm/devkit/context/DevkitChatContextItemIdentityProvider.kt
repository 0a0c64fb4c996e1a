/*
 * Maps the identity string on DevKit chat context items back to DevKitChatContextProvider's class,
 * using the same qualified-name expression as that provider.
 */
package com.intellij.ml.llm.devkit.context

import com.intellij.ml.llm.core.chat.context.ChatContextItemIdentityExtension
import kotlin.reflect.KClass

class DevkitChatContextItemIdentityProvider : ChatContextItemIdentityExtension {
  override fun mapIdentityToClass(): Map<String, KClass<*>> = mapOf(DevKitChatContextProvider::class.qualifiedName!! to DevKitChatContextProvider::class)

}
