package com.intellij.ml.llm.core.chat.session

import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.messages.ChatMessageAuthor
import com.intellij.ml.llm.core.chat.messages.ChatMessageButton
import com.intellij.ml.llm.core.chat.messages.ChatMessageRating
import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.messages.CompletableMessageButtonListener
import com.intellij.ml.llm.core.chat.messages.MessageState
import com.intellij.ml.llm.core.chat.messages.impl.CompletableMessageBackwardCompatibilityMixin
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCall
import com.intellij.ml.llm.core.chat.messages.impl.UserMessage
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.models.openai.FormattedString
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

interface ChatSession {
  companion object {
    val currentSession: DataKey<ChatSession> = DataKey.create("CurrentAIChatSession")
  }

  /**
   * Identifies the chat session.
   */
  val uid: String       // unique id of the chat
  var isOverTokenLimit: Boolean
  /**
   * Updated on the last user interaction.
   */
  var timestamp: Long // Time of last user interaction

  /**
   *  Includes only user and assistant messages; system and function call messages are filtered out
   */
  val messages: List<ChatMessage>
  val messagesFlow: Flow<List<ChatMessage>>

  /**
   * The chat session lifecycle state.
   * Error states include an exception describing the failure.
   */
  val state: ChatSessionState
  val stateFlow: Flow<ChatSessionState>

  /**
   * Arbitrary statistics related to the chat session.
   */
  val statisticData: StatisticData

  /**
   * Arbitrary information used to create this chat session.
   */
  val creationContext: ChatCreationContext

  /**
   * Used to provide chat context to LLM (e.g. selected text in editor)
   */
  val context: ChatContext?

  suspend fun send(project: Project, text: String, kind: ChatKind) =
    send(project, text, text, emptyList(), kind)

  /**
   * Display and internal text are the same value when only one text is given, and no attachments
   * are sent.
   */
  suspend fun send(project: Project, text: FormattedString, kind: ChatKind) =
    send(project, text, text, emptyList(), kind)

  suspend fun send(project: Project, displayText: String, internalText: String, attachments: List<ChatAttachment>, kind: ChatKind) =
    send(project, FormattedString(displayText), FormattedString(internalText), attachments, kind)

  /**
   * Wraps both texts into a user message and returns the answer's display text. If sendMessage
   * never invokes the handler, the result is an empty string rather than null.
   */
  suspend fun send(project: Project, displayText: FormattedString, internalText: FormattedString, attachments: List<ChatAttachment>, kind: ChatKind): String {
    val userMessage = createUserMessage(displayText, internalText, attachments)
    var answerMessage: CompletableMessage? = null
    // The handler only records the answer reference. The returned text is read after sendMessage
    // resumes, so it reflects whatever the message holds at that point.
    sendMessage(project, userMessage, kind) {
      answerMessage = it
    }
    return answerMessage?.displayText ?: ""
  }

  /**
   * Sends a user [message] in scope of the [project] with the given [kind].
   * The [handleAnswer] lambda is called with a [CoroutineScope] for the response processing and the answer [CompletableMessage].
   */
  suspend fun sendMessage(project: Project, message: UserMessage, kind: ChatKind, handleAnswer: suspend CoroutineScope.(CompletableMessage) -> Unit)

  /**
   * @param targetMessageIndex The index of the message to **keep as the last message** of the chat.
   */
  suspend fun rewind(targetMessageIndex: Int)

  var title: ChatTitle

  @Deprecated(message = "Use [messageFlow] instead")
  fun addMessageListener(listener: ChatSessionMessageListener) {
    // Starting undispatched subscribes to the flow before this call returns, so the listener sees
    // the current list without waiting for a dispatch. Collection then runs on the EDT. The job is
    // tied to the service scope, not to the listener, so it is never cancelled from here.
    AIAssistantServiceScope.scope.launch(Dispatchers.EDT, start = CoroutineStart.UNDISPATCHED) {
      messagesFlow.collect {
        // An empty message list produces no callback. Only the last message of each emission is
        // reported, so intermediate changes to earlier messages are not delivered.
        val lastMessage = it.lastOrNull() ?: return@collect
        // Listeners expect a CompletableMessage, so a plain last message is wrapped to fit that
        // type.
        listener.onMessagesChanged(lastMessage as? CompletableMessage ?: CompletedMessageWrapper(lastMessage))
      }
    }
  }

  /**
   * Every member delegates to the wrapped message, including writes to rating and chat, so changes
   * made through the wrapper affect the original.
   */
  private open class ChatMessageWrapper(val message: ChatMessage) : ChatMessage {
    override val uid: String get() = message.uid
    override val author: ChatMessageAuthor get() = message.author
    override val displayText: String get() = message.displayText
    override val text: String get() = message.text
    override val formattedText: FormattedString get() = message.formattedText
    override val functionCalls: List<FunctionCall> get() = message.functionCalls
    override var rating: ChatMessageRating
      get() = message.rating
      set(value) {
        message.rating = value
      }
    override val attachments: List<ChatAttachment> get() = message.attachments
    override val buttons: List<ChatMessageButton> get() = message.buttons
    override val state: MessageState get() = message.state
    override var chat: ChatSession
      get() = message.chat
      set(value) {
        message.chat = value
      }

    override fun addButton(button: ChatMessageButton) = message.addButton(button)
    override fun removeButton(button: ChatMessageButton) = message.removeButton(button)
    override fun addButtonListener(listener: CompletableMessageButtonListener) = message.addButtonListener(listener)
  }

  /**
   * CompletedMessageWrapper is public while its superclass is private, which needs this
   * suppression to compile.
   */
  @Suppress("EXPOSED_SUPER_CLASS")
  class CompletedMessageWrapper(message: ChatMessage) : ChatMessageWrapper(message), CompletableMessageBackwardCompatibilityMixin
}
