/*
 * Lets plugins add identity-to-class entries; the identity service merges each returned map into
 * its lookup table.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.openapi.extensions.ExtensionPointName

import kotlin.reflect.KClass

interface ChatContextItemIdentityExtension {
  companion object {
    val EP: ExtensionPointName<ChatContextItemIdentityExtension> =
      ExtensionPointName.create("com.intellij.chatContextItemIdentityExtension")
  }

  fun mapIdentityToClass(): Map<String, KClass<*>>
}
