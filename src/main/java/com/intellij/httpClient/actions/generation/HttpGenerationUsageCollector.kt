/*
 * Declares the usage statistics events for request generation in one counter collector group, each
 * event carrying a request count as an integer field.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

internal object HttpGenerationUsageCollector : CounterUsagesCollector() {
  /**
   * The second argument is the group version.
   */
  private val GROUP = EventLogGroup("http.client.microservices", 2)
  override fun getGroup(): EventLogGroup = GROUP

  private val REQUESTS_COUNT_FIELD: IntEventField = EventFields.Int("requestsCount")

  /**
   * Both events share REQUESTS_COUNT_FIELD, so callers log them with just an integer request
   * count.
   */
  val GENERATION_EVENT_ID: EventId1<Int> = GROUP.registerEvent("generation",REQUESTS_COUNT_FIELD)
  val NAVIGATE_TO_ERROR_ELEMENT_EVENT_ID: EventId1<Int> = GROUP.registerEvent("navigate.to.error.element", REQUESTS_COUNT_FIELD)
}
