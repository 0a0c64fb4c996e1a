/*
 * Acts as the body of the flow in the controller's run: it collects the session's message lists
 * and turns them into single ChatMessage values for the panel.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ml.llm.core.chat.messages.ChatMessage
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AIAssistantChatPanelControllerInvokeSuspendInlinedTransformClosure1x1(
  private val source: Flow<List<ChatMessage>>,
  private val initial: AtomicReference<Boolean?>,
  private val controller: AIAssistantChatPanelController,
) : suspend (FlowCollector<ChatMessage>) -> Unit {
  override suspend fun invoke(collector: FlowCollector<ChatMessage>) {
    // The first list is replayed in full, later lists only contribute their newest message
    source.collect { messages ->
      if (initial.get() == true) {
        messages.forEach { collector.emit(it) }
        // Scrolls once after the whole backlog is shown, not once per message.
        controller.view.scrollToEndIfNeeded()
        // A null flag also skips the full replay, since only true selects it.
        initial.set(false)
      }
      else if (messages.isNotEmpty()) {
        // An empty list emits nothing; a list whose last message is unchanged emits it again.
        collector.emit(messages.last())
      }
    }
  }
}
