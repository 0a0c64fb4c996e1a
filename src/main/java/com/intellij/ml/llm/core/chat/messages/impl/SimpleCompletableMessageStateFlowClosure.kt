package com.intellij.ml.llm.core.chat.messages.impl

import com.intellij.ml.llm.core.chat.messages.CompletedState
import com.intellij.ml.llm.core.chat.messages.MessageState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each state on and ends the flow after the first completed one.
 */
internal class SimpleCompletableMessageStateFlowClosure : suspend (FlowCollector<MessageState>, MessageState) -> Boolean {
  override suspend fun invoke(collector: FlowCollector<MessageState>, state: MessageState): Boolean {
    collector.emit(state)
    return state !is CompletedState
  }
}
