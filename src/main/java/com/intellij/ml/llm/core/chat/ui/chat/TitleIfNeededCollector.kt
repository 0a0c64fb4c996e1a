/*
 * Watches the session's message lists and has the controller title the chat once an answer is
 * complete. It cancels its scope after titling or when a custom title exists, so titling happens
 * at most once.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.messages.ChatMessageAuthor
import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.grazieAPI.isValidCompleteState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

internal class TitleIfNeededCollector(private val controller: AIAssistantChatPanelController, private val scope: CoroutineScope) : FlowCollector<List<ChatMessage>> {
  override suspend fun emit(value: List<ChatMessage>) {
    if (controller.session.title.isCustom) {
      scope.cancel()
      return
    }
    val lastAIMessage = value.lastOrNull { it.author != ChatMessageAuthor.User }
    if (lastAIMessage == null) return
    // Wait until the last AI message has finished
    (lastAIMessage as? CompletableMessage)?.stateFlow?.collect()

    val messagesToUse = value.filter { isValidCompleteState(it.state) }
    // Needs at least two completed messages; with fewer, the next list tries again.
    if (messagesToUse.size < 2) return

    controller.generateTitle(messagesToUse)
    scope.cancel()
  }
}
