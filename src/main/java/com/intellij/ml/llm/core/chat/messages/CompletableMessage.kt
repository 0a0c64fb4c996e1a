/*
 * Contract for a chat message whose text and MessageState are exposed as flows; setActiveJob,
 * complete and callingFunction do nothing by default.
 */
package com.intellij.ml.llm.core.chat.messages

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

interface CompletableMessage : ChatMessage {
  val textAndUpdatesFlow: Flow<String>

  val textFlow: Flow<String>

  val stateFlow: Flow<MessageState>

  fun setActiveJob(job: Job) {}

  suspend fun complete(error: Throwable? = null) {}
  suspend fun callingFunction(presentation: String) {}
  /**
   * Has no default body, so every implementer must supply it.
   */
  fun cancel()

  /**
   * Use [stateFlow] instead
   */
  @Deprecated("Use CompletableMessage.stateFlow or getStateFlow() instead")
  fun addStateListener(listener: CompletableMessageStateListener)
}
