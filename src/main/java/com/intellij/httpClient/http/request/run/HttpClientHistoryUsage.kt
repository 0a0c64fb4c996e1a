/*
 * Logs usage statistics for the HTTP client request history: the text length of each request
 * added, and a ProblemType when adding fails, when an invalid-history-file error is shown, or when
 * its fix link is clicked. All four events are registered on one group, which getGroup hands to
 * the statistics framework.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object HttpClientHistoryUsage : CounterUsagesCollector() {
  private val GROUP: EventLogGroup = EventLogGroup("http.client.history.usage", 1)

  /**
   * JvmField exposes these events as static fields to Java callers, without getters.
   */
  @JvmField
  val REQUEST_ADDED_TO_HISTORY_EVENT_ID: EventId1<Int> = GROUP.registerEvent("request.added.to.history",
                                                                             EventFields.Int("textLength"))

  /**
   * Logs the same ProblemType as the two events below, but under the field name cause instead of
   * problemType.
   */
  @JvmField
  val REQUEST_ADDING_TO_HISTORY_FAILED_EVENT_ID: EventId1<ProblemType> = GROUP.registerEvent("request.adding.failed",
                                                                                             EventFields.Enum<ProblemType>(
                                                                                               "cause"))

  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  enum class ProblemType {
    GENERAL,
    INVALID_FILE_TYPE,
    INCLUDED_IN_IGNORED,
    EXCLUDED_FILE,
    TOO_LARGE
  }

  @JvmField
  val ERROR_ABOUT_INVALID_LOG_SHOWN: EventId1<ProblemType> = GROUP.registerEvent(
    "error.about.invalid.history.file.shown",
    EventFields.Enum<HttpClientHistoryUsage.ProblemType>("problemType")
  )

  @JvmField
  val FIX_INVALID_LOG_LINK_CLICKED: EventId1<ProblemType> = GROUP.registerEvent(
    "fix.link.clicked",
    EventFields.Enum<HttpClientHistoryUsage.ProblemType>("problemType")
  )
}
