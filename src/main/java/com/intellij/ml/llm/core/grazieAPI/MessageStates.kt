package com.intellij.ml.llm.core.grazieAPI

import com.intellij.ml.llm.core.chat.messages.CancelledState
import com.intellij.ml.llm.core.chat.messages.CompletedState
import com.intellij.ml.llm.core.chat.messages.ErrorState
import com.intellij.ml.llm.core.chat.messages.MessageState

/**
 * The message is complete and the AI service answered it: neither failed nor cancelled.
 */
fun isValidCompleteState(state: MessageState): Boolean =
  state is CompletedState && state !is ErrorState && state != CancelledState
