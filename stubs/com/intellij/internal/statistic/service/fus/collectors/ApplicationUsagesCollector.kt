// Stand-in for the host platform's ApplicationUsagesCollector: reports application-wide state as usage metrics.
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class ApplicationUsagesCollector {
  abstract fun getGroup(): EventLogGroup

  protected open fun getMetrics(): Set<MetricEvent> = emptySet()

  /** The metrics as the statistics service collects them; by default those of [getMetrics]. */
  open suspend fun getMetricsAsync(): Set<MetricEvent> = getMetrics()
}
