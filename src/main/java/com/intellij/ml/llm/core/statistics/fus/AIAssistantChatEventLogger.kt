package com.intellij.ml.llm.core.statistics.fus

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCall
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.grazieAPI.GrazieErrorEnum
import com.intellij.openapi.project.Project

/**
 * The error fields of the chat usage events, shared with the other AI Assistant loggers.
 */
object AIAssistantChatEventLogger {
  val ERROR = EventFields.Enum<GrazieErrorEnum>("error")
  val ERROR_CLASS = EventFields.Class("error_class")

  /**
   * How deep in the cause chain the HTTP failure was found: 0 for the exception itself.
   */
  val ERROR_LEVEL = EventFields.Int("error_level")
  val STATUS_CODE = EventFields.Int("status_code")

  private val GROUP = EventLogGroup("llm.chat", 1)
  private val SOURCE_ACTION = EventFields.Enum<ChatSessionStorage.SourceAction>("source_action")
  private val ENDPOINT = EventFields.Class("endpoint")
  private val MESSAGE_RECEIVED = GROUP.registerVarargEvent("message.received", SOURCE_ACTION, EventFields.DurationMs)
  private val MESSAGE_RECEIVING_CANCELLED = GROUP.registerVarargEvent("message.receiving.cancelled", SOURCE_ACTION, EventFields.DurationMs)
  private val FUNCTION_CALLED = GROUP.registerVarargEvent("function.called", SOURCE_ACTION, ENDPOINT)
  private val CODE_COPIED = GROUP.registerVarargEvent("code.copied", SOURCE_ACTION)
  private val CODE_INSERTED_AT_CARET = GROUP.registerVarargEvent("code.inserted.at.caret", SOURCE_ACTION)
  private val CODE_INSERTED = GROUP.registerEvent("code.inserted")
  private val ERROR_OCCURRED = GROUP.registerVarargEvent("error", SOURCE_ACTION, ERROR, ERROR_CLASS, ERROR_LEVEL, STATUS_CODE)

  /**
   * An answer was received in full [durationMs] after the user message was sent.
   */
  suspend fun logMessageReceived(project: Project, chat: ChatSession, userMessage: ChatMessage, answer: ChatMessage, durationMs: Long) {
    MESSAGE_RECEIVED.log(project, SOURCE_ACTION.with(chat.statisticData.sourceAction), EventFields.DurationMs.with(durationMs))
    logMessageReceivedBudget(project, answer.text)
  }

  suspend fun logMessageReceivingCancelled(project: Project, chat: ChatSession, durationMs: Long, userMessage: ChatMessage, answer: ChatMessage) {
    MESSAGE_RECEIVING_CANCELLED.log(project, SOURCE_ACTION.with(chat.statisticData.sourceAction), EventFields.DurationMs.with(durationMs))
    logMessageReceivingCancelledBudget(project, answer)
  }

  fun logFunctionCalled(project: Project, chat: ChatSession, functionCall: FunctionCall) {
    FUNCTION_CALLED.log(project, SOURCE_ACTION.with(chat.statisticData.sourceAction), ENDPOINT.with(functionCall.smartChatEndpoint.javaClass))
  }

  /**
   * The code of an answer's snippet was copied to the clipboard.
   */
  fun logCodeCopiedEvent(project: Project?, chat: ChatSession, message: ChatMessage) {
    CODE_COPIED.log(project, SOURCE_ACTION.with(chat.statisticData.sourceAction))
  }

  /**
   * The code of an answer's snippet was inserted at the caret of the selected editor.
   */
  fun logCodeInsertedAtCaret(project: Project, chat: ChatSession, message: ChatMessage) {
    CODE_INSERTED_AT_CARET.log(project, SOURCE_ACTION.with(chat.statisticData.sourceAction))
  }

  /**
   * Code copied from an editor was pasted into the chat input.
   */
  fun logCodeInserted(project: Project) {
    CODE_INSERTED.log(project)
  }

  /**
   * A request of the chat failed with [exception].
   */
  fun logError(project: Project, chat: ChatSession, exception: Throwable, reason: GrazieErrorEnum?) {
    ERROR_OCCURRED.log(project, listOf(SOURCE_ACTION.with(chat.statisticData.sourceAction)) + getExceptionEventData(exception, reason))
  }

  /**
   * The reason (Unknown when none is known) and the exception's class are always logged; the level
   * and status code only when an HTTP status failure is among the causes.
   */
  fun getExceptionEventData(exception: Throwable, reason: GrazieErrorEnum?): List<EventPair<*>> {
    val data = mutableListOf<EventPair<*>>(ERROR.with(reason ?: GrazieErrorEnum.Unknown), ERROR_CLASS.with(exception.javaClass))
    var cause: Throwable? = exception
    var level = 0
    while (cause != null) {
      if (cause is HTTPStatusException) {
        data.add(ERROR_LEVEL.with(level))
        data.add(STATUS_CODE.with(cause.status))
        break
      }
      cause = cause.cause
      level++
    }
    return data
  }
}
