/*
 * Extension helpers give any chat message one view: completable messages expose their live flows,
 * and other messages yield a one-value flow of their current state or text.
 */
@file:JvmName("ChatMessageKt")

package com.intellij.ml.llm.core.chat.messages

import com.intellij.ml.llm.core.chat.context.ChatAttachment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Generic representation of a flow of message states.
 */
val ChatMessage.stateFlow: Flow<MessageState>
  get() = if (this is CompletableMessage) this.stateFlow else flowOf(this.state)

/**
 * For a non-completable message, the flow emits the text once and then completes.
 */
val ChatMessage.textAndUpdatesFlow: Flow<String>
  get() = if (this is CompletableMessage) this.textAndUpdatesFlow else flowOf(this.text)

/**
 * Keeps only Visible attachments and returns an empty list when none match.
 */
fun ChatMessage.visibleAttachments(): List<ChatAttachment> {
  return this.attachments.filter { it.kind == ChatAttachment.Kind.Visible }
}
