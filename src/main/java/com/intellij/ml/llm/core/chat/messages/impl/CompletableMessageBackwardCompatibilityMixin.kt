/*
 * Gives default flow, cancel and state-listener members built from a message's current text and
 * state, for messages that are already complete.
 */
package com.intellij.ml.llm.core.chat.messages.impl

import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.messages.CompletableMessageStateListener
import com.intellij.ml.llm.core.chat.messages.MessageState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Keeps backward binary compatibility of [RestoredMessage] and [UserMessage] by providing
 * default implementations for all members of [CompletableMessage].
 */
@Deprecated("This claas is only for backward binary compatibility of RestoredMessage and UserMessage.")
interface CompletableMessageBackwardCompatibilityMixin : CompletableMessage {
  /**
   * Each getter call builds a one-element flow from the value at that moment, so later changes are
   * never emitted.
   */
  override val textAndUpdatesFlow: Flow<String> get() = flowOf(text)
  override val textFlow: Flow<String> get() = flowOf(text)
  override val stateFlow: Flow<MessageState> get() = flowOf(state)
  override fun cancel() = Unit

  @Suppress("DEPRECATION")
  @Deprecated("Use CompletableMessage.stateFlow or getStateFlow() instead")
  override fun addStateListener(listener: CompletableMessageStateListener) {
    // The listener is called once and not stored, so it gets no later notifications.
    listener.onStateChanged()
  }
}
