/*
 * Registers the "js.lens" usage-statistics event group, at version 3, with three click events that
 * the JavaScript code vision providers share: code author, usages and implementations. Each event
 * carries one location field, and callers log through the public event properties with a project
 * and a JSCodeVisionLocationKind.
 */
package com.intellij.lang.javascript.hints

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object JSCodeVisionUsageCollector : CounterUsagesCollector() {
  private val ourGroup: EventLogGroup = EventLogGroup("js.lens", 3)

  /**
   * Each location kind is recorded under the string its getFusName() returns, not under the enum
   * constant's name.
   */
  private val LOCATION_FIELD: EnumEventField<JSCodeVisionLocationKind> = EventFields.Enum("location", JSCodeVisionLocationKind::class.java) { it.getFusName() }
  val CODE_AUTHOR_CLICKED_EVENT = ourGroup.registerEvent("code.author.clicked", LOCATION_FIELD)
  val USAGES_CLICKED_EVENT_ID = ourGroup.registerEvent("usages.clicked", LOCATION_FIELD)
  val IMPLEMENTATION_CLICKED_EVENT_ID = ourGroup.registerEvent("implementations.clicked", LOCATION_FIELD)

  override fun getGroup(): EventLogGroup {
    return ourGroup
  }
}
