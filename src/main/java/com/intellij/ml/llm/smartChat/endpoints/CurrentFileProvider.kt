/*
 * Groups the current-file, caret-code and opened-files endpoints, creating new instances on each
 * call.
 */
package com.intellij.ml.llm.smartChat.endpoints

internal class CurrentFileProvider : SmartChatEndpointProvider() {
  override fun getEndpoints(): List<SmartChatEndpoint> {
    return listOf(
      CurrentFileEndpoint(),
      GetCodeAtCaretEndpoint(),
      GetOpenedFilesEndpoint()
    )
  }
}
