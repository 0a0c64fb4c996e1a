package com.intellij.ml.llm.smartChat.endpoints

/**
 * Register EP com.intellij.smartChatEndpointProvider in the plugin.xml
 */
class ReadFileProvider : SmartChatEndpointProvider() {
  override fun getEndpoints(): List<SmartChatEndpoint> {
    // A new endpoint instance is built on every call, so endpoints hold no state between lookups.
    return listOf(ReadFileEndpoint())
  }

}
