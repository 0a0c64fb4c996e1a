/*
 * Registers the search-related chat endpoints with the smart chat endpoint system.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.ml.llm.smartChat.endpoints.FindPatternEndpoint
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpointProvider

class SearchEndpointProvider : SmartChatEndpointProvider() {
  override fun getEndpoints(): List<SmartChatEndpoint> {
    // Each call builds new endpoint instances, and this provider contributes exactly these four.
    return listOf(
      ExactSearchEndpoint(),
      FindPatternEndpoint(),
      FindUsagesEndpoint(),
      ExpandSearchResultEndpoint()
    )
  }
}
