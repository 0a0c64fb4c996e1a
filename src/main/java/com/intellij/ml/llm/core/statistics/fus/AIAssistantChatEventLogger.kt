package com.intellij.ml.llm.core.statistics.fus

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.core.grazieAPI.GrazieErrorEnum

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
