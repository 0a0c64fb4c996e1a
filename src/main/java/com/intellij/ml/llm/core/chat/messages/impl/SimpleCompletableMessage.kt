/*
 * Represents an assistant chat message whose text grows chunk by chunk and whose state starts as
 * thinking, may switch to function calling, and ends as ready, cancelled or error. appendText adds
 * to a volatile text field and then emits the full text together with the new chunk into a shared
 * flow that replays the latest pair. complete emits a pair with a null chunk, then sets the final
 * state. The text flows are built from that shared flow, and stateFlow from the state holder. A
 * job registered through setActiveJob can be stopped by cancel, and complete clears it.
 */
package com.intellij.ml.llm.core.chat.messages.impl

import ai.grazie.utils.mpp.UUID

import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.messages.CallingFunctionState
import com.intellij.ml.llm.core.chat.messages.CancelledState
import com.intellij.ml.llm.core.chat.messages.ChatMessageAuthor
import com.intellij.ml.llm.core.chat.messages.ChatMessageRating
import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.messages.CompletableMessageStateListener
import com.intellij.ml.llm.core.chat.messages.ErrorState
import com.intellij.ml.llm.core.chat.messages.MessageState
import com.intellij.ml.llm.core.chat.messages.ReadyState
import com.intellij.ml.llm.core.chat.messages.ThinkingState
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.openapi.application.EDT

import kotlin.jvm.JvmField
import kotlin.jvm.JvmName

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

class SimpleCompletableMessage(chat: ChatSession,
                               uid: String = UUID.random().toString(),
                               override var rating: ChatMessageRating = ChatMessageRating.None,
) : AbstractChatMessage(chat, uid, ChatMessageAuthor.Assistant), CompletableMessage {

  /**
   * The state getter reads this value, and callingFunction and complete overwrite it.
   */
  private val currentState = MutableStateFlow<MessageState>(ThinkingState)

  /**
   * Each pair is the whole text so far plus the chunk just added, or null from complete; with
   * replay 1, a collector that joins after "Hel" and "lo" were appended first receives ("Hello",
   * "lo").
   */
  private val textChunksSharedFlow = MutableSharedFlow<Pair<String, String?>>(replay = 1)

  private val textChunksFlow: Flow<Pair<String, String>> = flow {
    // shared between chunks of one collection to tell the first chunk apart
    val first = AtomicReference<Boolean?>(true)
    // The flow builder runs once per collector, so each collection gets its own fresh
    // AtomicReference.
    emitAll(textChunksSharedFlow.transformWhile(SimpleCompletableMessageTextChunksFlowClosure1x1(first)))
  }

  /**
   * Exposes only the second element of each pair produced by textChunksFlow.
   */
  override val textAndUpdatesFlow: Flow<String> = textChunksFlow.map { it.second }
  override val textFlow: Flow<String> = SimpleCompletableMessageSpecialInlinedMapClosure2(textChunksFlow)

  override val stateFlow: Flow<MessageState> = currentState.transformWhile(SimpleCompletableMessageStateFlowClosure())

  @Deprecated("activeJob is a private API now. Job can be set with [setActiveJob] and getter isn't available anymore.")
  @JvmField
  var activeJob: Job? = null

  override val functionCalls: MutableList<FunctionCall> = mutableListOf()

  @Volatile
  private var textValue: String = ""
  override val text: String
    get() = textValue
  override val attachments: List<ChatAttachment>
    get() = emptyList()
  override val displayText: String
    get() = text
  override val state: MessageState
    get() = currentState.value

  /**
   * Stores the job in the deprecated field, which cancel reads and complete clears.
   */
  override fun setActiveJob(job: Job) {
    activeJob = job
  }

  @Suppress("DeprecatedCallableAddReplaceWith")
  @Deprecated("Use stateFlow instead")
  override fun addStateListener(listener: CompletableMessageStateListener) {
    // UNDISPATCHED starts collection on the calling thread until the first suspension, and the
    // collection lives in the service scope rather than with the listener.
    AIAssistantServiceScope.scope.launch(Dispatchers.EDT, CoroutineStart.UNDISPATCHED) {
      stateFlow.collect {
        listener.onStateChanged()
      }
    }
  }

  override fun cancel() {
    // Only stops the job; the message state is left for complete to set.
    activeJob?.cancel()
    activeJob = null
  }

  suspend fun appendText(appendedText: String) {
    // The text is updated before the emit, so the emitted pair already includes the new chunk.
    textValue += appendedText
    textChunksSharedFlow.emit(Pair(text, appendedText))
  }

  // Only for binary-compatibility with net232-rtm
  @Deprecated(
    message = "Only for binary-compatibility with net232-rtm",
    replaceWith = ReplaceWith("complete(error)")
  )
  /**
   * Gives this non-suspending overload the JVM name complete, alongside the suspending complete,
   * whose JVM signature differs.
   */
  @JvmName("complete")
  @PublishedApi
  internal fun completeNoSuspend(error: Throwable?) {
    AIAssistantServiceScope.scope.launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) {
      complete(error)
    }
  }

  override suspend fun callingFunction(presentation: String) {
    currentState.value = CallingFunctionState(presentation)
  }

  override suspend fun complete(error: Throwable?) {
    activeJob = null
    // The null chunk is emitted before the state changes, so text collectors see the end of the
    // text before stateFlow reports the final state.
    textChunksSharedFlow.emit(Pair(text, null))
    // A CancellationException maps to CancelledState; for example, an exception with a null
    // message becomes ErrorState("Unknown exception", error).
    currentState.value =
      when (error) {
        null -> ReadyState
        is CancellationException -> CancelledState
        else -> ErrorState(error.message ?: "Unknown exception", error)
      }
  }
}
