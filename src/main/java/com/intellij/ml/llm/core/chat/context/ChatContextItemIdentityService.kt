/*
 * Resolves a context item identity string to a class, using one application-wide map built on
 * first use. The map starts with built-in entries, each keyed by its class's qualified name. It
 * then merges every registered extension's map, so an extension entry replaces a built-in one with
 * the same key, and a later extension replaces an earlier one. Lookups go through
 * getProviderClass, and dispose empties the map.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.ml.llm.core.chat.context.providers.CodeOfConductChatContextProvider
import com.intellij.ml.llm.core.chat.context.providers.DomainAreaChatContextProvider
import com.intellij.ml.llm.core.chat.context.providers.EnvironmentChatContextProvider
import com.intellij.ml.llm.core.chat.context.providers.IdentityGuardChatContextProvider
import com.intellij.ml.llm.core.chat.context.providers.ReplyFormatChatContextProvider
import com.intellij.ml.llm.core.chat.context.providers.RoleChatContextProvider
import com.intellij.ml.llm.intentions.chat.ExplainCodeChatIntention
import com.intellij.ml.llm.smartChat.FunctionsContextProvider
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

import kotlin.reflect.KClass

@Service(Service.Level.APP)
class ChatContextItemIdentityService : Disposable {
  /**
   * Built lazily, so extensions are read only at the first lookup; ones registered afterwards are
   * not seen.
   */
  private val identityToClass: MutableMap<String, KClass<*>> by lazy {
    createMap()
  }

  private fun createMap(): MutableMap<String, KClass<*>> {
    val map = mutableMapOf<String, KClass<*>>(
      String::class.qualifiedName!! to String::class,
      CodeOfConductChatContextProvider::class.qualifiedName!! to CodeOfConductChatContextProvider::class,
      DomainAreaChatContextProvider::class.qualifiedName!! to DomainAreaChatContextProvider::class,
      EnvironmentChatContextProvider::class.qualifiedName!! to EnvironmentChatContextProvider::class,
      FunctionsContextProvider::class.qualifiedName!! to FunctionsContextProvider::class,
      IdentityGuardChatContextProvider::class.qualifiedName!! to IdentityGuardChatContextProvider::class,
      ReplyFormatChatContextProvider::class.qualifiedName!! to ReplyFormatChatContextProvider::class,
      RoleChatContextProvider::class.qualifiedName!! to RoleChatContextProvider::class,
      ExplainCodeChatIntention::class.qualifiedName!! to ExplainCodeChatIntention::class,
      ProjectTechnologiesChatContextProvider::class.qualifiedName!! to ProjectTechnologiesChatContextProvider::class,
    )

    // Runs after the built-ins, so putAll lets extension entries override them on a shared key.
    ChatContextItemIdentityExtension.EP.extensionList.forEach {
      val classMap = it.mapIdentityToClass()
      map.putAll(classMap)
    }

    return map
  }

  /**
   * Returns null for an unknown identity.
   */
  fun getProviderClass(identity: String): KClass<*>? = identityToClass[identity]

  override fun dispose() {
    // If no lookup has happened yet, touching the lazy property builds the map just to clear it;
    // either way, later lookups return null.
    identityToClass.clear()
  }

  companion object {
    @JvmStatic
    fun getInstance(): ChatContextItemIdentityService = service()
  }
}
