/*
 * Sends one counter event per finished inline completion to the "llm.inline.completion.llmc"
 * statistics group. The event carries the shared fields from LLMInlineCompletionFusStatsCollector,
 * then the request's prompt, instructions, prefix, suffix and attachments, then the model's
 * accumulated response and final suggestion. logStats returns without logging anything unless data
 * sharing is enabled in LLMSettingsManager.
 */
package com.intellij.ml.llm.completion.inline

import com.google.gson.Gson
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.ml.llm.core.statistics.llmc.RequestPrivateData
import com.intellij.openapi.project.Project

object LLMInlineCompletionLLMCStatsCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("llm.inline.completion.llmc", 7, "LLMC")

  override fun getGroup(): EventLogGroup = GROUP

  private val PROMPT = RequestPrivateData("prompt")
  private val INSTRUCTIONS = RequestPrivateData("instructions")

  private val PREFIX = RequestPrivateData("prefix")
  private val SUFFIX = RequestPrivateData("suffix")
  private val ATTACHMENTS = RequestPrivateData("attachments")

  private val ACCUMULATED_RESPONSE = RequestPrivateData("accumulatedResponse")
  private val SUGGESTION = RequestPrivateData("suggestion")

  /**
   * The event's field list is the common fields array followed by the seven private-data fields,
   * so every pair that logStats passes to log must be one of these.
   */
  private val LLM_ITEM_READY = GROUP.registerVarargEvent("llm.item.ready",
                                                         *LLMInlineCompletionFusStatsCollector.commonFields +
                                                         PROMPT + INSTRUCTIONS +
                                                         PREFIX + SUFFIX + ATTACHMENTS +
                                                         ACCUMULATED_RESPONSE + SUGGESTION)

  fun logStats(project: Project, stats: LLMInlineCompletionStats.StatData) {
    if (!LLMSettingsManager.getInstance().isDataSharingEnabled) return
    val gson = Gson()
    // Each attachment is serialized to JSON on its own, and the pieces are joined into one
    // JSON-array string, e.g. two attachments give "[{...},{...}]" and an empty list gives "[]".
    // With no request, no data or no attachments the value is null.
    val jsonFormattedAttachments = stats.request?.data?.attachments?.joinToString(",", "[", "]") {
      gson.toJson(it)
    }
    // The common field values come first, followed by the private-data pairs, and listOfNotNull
    // filters any null entries out of that list.
    LLM_ITEM_READY.log(project, LLMInlineCompletionFusStatsCollector.getCommonFieldsData(stats) + listOfNotNull(
      PROMPT.with(stats.request?.data?.prompt),
      INSTRUCTIONS.with(stats.request?.data?.instructions),
      PREFIX.with(stats.request?.data?.context?.prefix?.toString()),
      SUFFIX.with(stats.request?.data?.context?.suffix?.toString()),
      ATTACHMENTS.with(jsonFormattedAttachments),
      ACCUMULATED_RESPONSE.with(stats.accumulatedResponse),
      SUGGESTION.with(stats.suggestion),
    ))
  }
}
