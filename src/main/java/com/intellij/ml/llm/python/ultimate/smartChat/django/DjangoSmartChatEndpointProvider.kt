/*
 * Registers the two Django smart-chat endpoints, building new instances on every getEndpoints
 * call.
 */
package com.intellij.ml.llm.python.ultimate.smartChat.django

import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpointProvider

class DjangoSmartChatEndpointProvider : SmartChatEndpointProvider() {
  override fun getEndpoints(): List<SmartChatEndpoint> = listOf(DjangoAllModelsSmartChatEndpoint(), DjangoModelTextOrSignatureSmartChatEndpoint())
}
