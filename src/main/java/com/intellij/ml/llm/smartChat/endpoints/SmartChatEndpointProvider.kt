/*
 * Collects the chat endpoints of every provider registered under the smartChatEndpointProvider
 * extension point, flattening each provider's list into one new list in the order the extension
 * list returns them.
 */
package com.intellij.ml.llm.smartChat.endpoints

import com.intellij.openapi.extensions.ExtensionPointName

abstract class SmartChatEndpointProvider {
  abstract fun getEndpoints(): List<SmartChatEndpoint>

  companion object {
    private val EP_NAME = ExtensionPointName.create<SmartChatEndpointProvider>("com.intellij.smartChatEndpointProvider")

    fun getChatEndpoints(): List<SmartChatEndpoint> {
      val result = mutableListOf<SmartChatEndpoint>()
      // Duplicates across providers are kept, and no registered providers yields an empty list.
      for (endpointProviderFromExtension in EP_NAME.extensionList) {
        for (endpoint in endpointProviderFromExtension.getEndpoints()) {
          result.add(endpoint)
        }
      }
      return result
    }
  }
}
