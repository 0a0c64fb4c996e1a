/*
 * Counter usage collector that logs one vararg event per completion item in the
 * llm.inline.completion statistics group. logStats turns a StatData snapshot into event pairs
 * through getCommonFieldsData and logs them against the project, leaving out fields whose value is
 * null.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

object LLMInlineCompletionFusStatsCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("llm.inline.completion", 6)
  private val LLM_ITEM_READY: VarargEventId = GROUP.registerVarargEvent("llm.item.ready", *commonFields)

  override fun getGroup(): EventLogGroup = GROUP

  val commonFields: Array<EventField<*>>
    get() = arrayOf(
      REQUEST_ID,
      STAGE,
      DECLINE_REASON,
      REFERENCES_RENAMED,
      WILL_YIELD_MORE_RESULTS,
      ACCUMULATION_STOP_REASON,
      CACHING,
      CACHED_REQUEST_ID,
      TIME_TO_COLLECT_CONTEXT
    )

  /**
   * Each pair comes from the nullable with, so listOfNotNull drops absent values. For example,
   * timeStarted 1200 and timeRequestCreated 1500 give time_to_collect_context 300, while a null
   * timeRequestCreated drops the field. will_yield_more_results is true only when the stop
   * decision is Decision.Enough.
   */
  fun getCommonFieldsData(stats: LLMInlineCompletionStats.StatData): List<EventPair<*>> = listOfNotNull(
    REQUEST_ID with stats.requestId,
    STAGE with stats.stage,
    DECLINE_REASON with stats.declineReason,
    REFERENCES_RENAMED with stats.appliedFixes.contains(PostprocessingFix.RENAME_REFERENCES),
    WILL_YIELD_MORE_RESULTS with stats.accumulationStopDecision?.let { it is Decision.Enough },
    ACCUMULATION_STOP_REASON with stats.accumulationStopDecision?.reason,
    CACHING with stats.cacheInfo,
    CACHED_REQUEST_ID with stats.cacheRequestId,
    TIME_TO_COLLECT_CONTEXT with stats.timeRequestCreated?.minus(stats.timeStarted)
  )

  fun logStats(project: Project, stats: LLMInlineCompletionStats.StatData) {
    LLM_ITEM_READY.log(project, getCommonFieldsData(stats))
  }
}
