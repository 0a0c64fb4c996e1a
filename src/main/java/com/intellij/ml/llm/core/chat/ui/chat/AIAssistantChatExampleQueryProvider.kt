/*
 * Declares the extension point through which contributors supply example chat queries, each
 * exposing one link label text.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.NlsContexts

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface AIAssistantChatExampleQueryProvider {
  val exampleQueryText: @NlsContexts.LinkLabel String

  companion object {
    /**
     * The examples cell reads every registered implementation from this point's extension list.
     */
    val EP_NAME: ExtensionPointName<AIAssistantChatExampleQueryProvider> =
      ExtensionPointName("com.intellij.chatExampleQueryProvider")
  }
}
