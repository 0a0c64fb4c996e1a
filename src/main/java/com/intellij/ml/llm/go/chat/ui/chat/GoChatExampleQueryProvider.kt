/*
 * Supplies the AI Assistant chat with a Go example query, picking one of four localized
 * slice-operation prompts at random each time the property is read.
 */
package com.intellij.ml.llm.go.chat.ui.chat

import com.intellij.ml.llm.core.chat.ui.chat.AIAssistantChatExampleQueryProvider
import com.intellij.ml.llm.go.GoLLMBundle
import com.intellij.openapi.util.NlsContexts

class GoChatExampleQueryProvider : AIAssistantChatExampleQueryProvider {
  override val exampleQueryText: @NlsContexts.LinkLabel String get() {
    // The getter rebuilds the list on every read, so repeated reads can return different prompts.
    return listOf<String>(
      GoLLMBundle.message("go.ai.assistant.chat.example.query.insert.into.a.slice"),
      GoLLMBundle.message("go.ai.assistant.chat.example.query.delete.from.a.slice"),
      GoLLMBundle.message("go.ai.assistant.chat.example.query.cut.from.a.slice"),
      GoLLMBundle.message("go.ai.assistant.chat.example.query.filter.a.slice"),
    ).randomNls()
  }
}
