/*
 * This provider registers semantic search with smart chat, returning a new list with one fresh
 * endpoint each call.
 */
package com.intellij.ml.llm.embeddings.smartChat

import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpointProvider

class SemanticSearchEndpointProvider : SmartChatEndpointProvider() {
  override fun getEndpoints(): List<SmartChatEndpoint> = listOf(SemanticSearchEndpoint())
}
