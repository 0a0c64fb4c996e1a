/*
 * Appends each streamed title chunk to a buffer kept across calls, then on the EDT sets the
 * session title to all text received so far, so the title grows live.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ml.llm.core.chat.session.ChatTitle
import com.intellij.openapi.application.EDT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AIAssistantChatPanelControllerGenerateTitleClosure2(
  private val sb: StringBuilder,
  private val controller: AIAssistantChatPanelController,
) : suspend (String) -> Unit {
  override suspend fun invoke(text: String) {
    sb.append(text)
    withContext(Dispatchers.EDT) {
      controller.session.title = ChatTitle(sb.toString(), true)
    }
  }
}
