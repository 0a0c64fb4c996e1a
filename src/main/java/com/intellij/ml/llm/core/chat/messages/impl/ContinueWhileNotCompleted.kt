/*
 * Emits each message state to the collector, then reports whether collection should go on, which
 * it does until a CompletedState arrives.
 */
package com.intellij.ml.llm.core.chat.messages.impl

import com.intellij.ml.llm.core.chat.messages.CompletedState
import com.intellij.ml.llm.core.chat.messages.MessageState
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<MessageState>.continueWhileNotCompleted(state: MessageState): Boolean {
    emit(state)
    return state !is CompletedState
}
