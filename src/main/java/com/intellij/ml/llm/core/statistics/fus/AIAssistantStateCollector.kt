/*
 * Takes an application-wide snapshot of AI Assistant state for the llm.state usage group: sign-in
 * state, app-level kill switch, quota state, license flags, several settings toggles and counts of
 * user-made prompts. Every event is registered once on the companion's GROUP. Each call to
 * getMetricsAsync reads these sources afresh and builds exactly one metric for each of the ten
 * registered events.
 */
package com.intellij.ml.llm.core.statistics.fus

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.ml.llm.core.AIAssistantKillSwitch
import com.intellij.ml.llm.core.getAssistantAllowedLevel
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPromptLibraryService
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariable
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.getDollarVariable
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.core.grazieAPI.waitAndGetAuthStatusWithoutProgress
import com.intellij.ml.llm.core.license.AILicenseManager
import com.intellij.ml.llm.core.quota.QuotaManager
import com.intellij.ml.llm.core.quota.QuotaState
import com.intellij.ml.llm.core.settings.LLMSettingsManager

class AIAssistantStateCollector : ApplicationUsagesCollector() {
  companion object {
    val GROUP = EventLogGroup(id = "llm.state", version = 12)

    val LOG_IN_STATE_EVENT = GROUP.registerEvent(
      "log.in.state",
      EventFields.Enum<GrazieJbaAuthService.AuthState>("state"))
    /**
     * App-level counterpart of the per-project kill switch event, under its own event id in a
     * separate group.
     */
    val KILL_SWITCH_STATE = GROUP.registerEvent(
      "kill.switch.app.level",
      EventFields.Enum<AIAssistantKillSwitch.Level>("level"))

    /**
     * The percent field is limited to the eleven values 0, 10, …, 100 produced by (0..100 step
     * 10), and end_of_quotas carries the remaining days as a rounded long.
     */
    val QUOTAS_STATE = GROUP.registerEvent(
      "quotas",
      EventFields.Enum<QuotaState>("state"),
      EventFields.BoundedInt("percent", (0..100 step 10).toList().toIntArray()),
      EventFields.RoundedLong("end_of_quotas")
    )
    val LICENSE_AVAILABLE = GROUP.registerEvent(
      "ai.license.available",
      EventFields.Boolean("trial"),
      EventFields.Boolean("paid")
    )
    val SMART_CHAT_ENABLED = GROUP.registerEvent(
      "smart.chat",
      EventFields.Enabled
    )
    val INLINE_COMPLETION_ENABLED = GROUP.registerEvent(
      "inline.completion",
      EventFields.Enabled
    )
    val LANGUAGE_CONVERSION_ENABLED = GROUP.registerEvent(
      "convert.language",
      EventFields.Enabled
    )

    val NAME_SUGGESTIONS_ENABLED = GROUP.registerEvent(
      "name.suggestion.enabled",
      EventFields.Enabled
    )


    val GENERATE_COMMIT_SUMMARY_ENABLED = GROUP.registerEvent(
      "generate.commit.summary.enabled",
      EventFields.Enabled
    )

    /**
     * Both counts cover only prompts that are not built in, and they are sent as rounded ints
     * rather than exact figures.
     */
    val PROMPTS_INFO = GROUP.registerEvent(
      "prompts",
      EventFields.RoundedInt("number_of_prompts_created"),
      EventFields.RoundedInt("prompts_with_code_selection"),
    )
  }


  override fun getGroup(): EventLogGroup = GROUP

  override suspend fun getMetricsAsync(): Set<MetricEvent> {
    // The wait for the sign-in status is capped at 500 ms. The status used when that cap is hit
    // comes from waitAndGetAuthStatusWithoutProgress.
    val status = GrazieJbaAuthService.getInstance().waitAndGetAuthStatusWithoutProgress(timeOutMs = 500)
    // Passing null asks for the level with no project, which is the app-wide value, not the
    // per-project one.
    val killSwitchAppLevel = getAssistantAllowedLevel(project = null)
    val quotasState = QuotaManager.getInstance().quotaState.value
    // This may be null; the quotas metric then falls back to 0 percent and 0 days.
    val quotasInfo = AIAssistantUIUtil.getRemainedQuotasPercent()
    val license = AILicenseManager.getInstance().licenseState.value
    val customPrompts = AIAssistantPromptLibraryService.getInstance().getAllPrompts().filter { !it.isBuiltIn }
    // Does a plain substring check on each prompt's text for the dollar form of the SELECTION
    // variable. For example, with 5 custom prompts of which 2 mention it, PROMPTS_INFO receives
    // (5, 2).
    val customPromptsWithSelection = customPrompts.count {
      it.content.value.contains(
        AIAssistantPromptLibraryVariable.SELECTION.getDollarVariable()
      )
    }
    // trial and paid are simply whether liteId and proId are non-null, so a license carrying both
    // IDs reports both as true.
    return setOf(
      LOG_IN_STATE_EVENT.metric(status),
      KILL_SWITCH_STATE.metric(killSwitchAppLevel),
      QUOTAS_STATE.metric(quotasState, quotasInfo?.remainedPercents ?: 0, quotasInfo?.remainedDays?.toLong() ?: 0),
      LICENSE_AVAILABLE.metric(license.liteId != null, license.proId != null),
      SMART_CHAT_ENABLED.metric(LLMSettingsManager.getInstance().isSmartChatEnabled),
      NAME_SUGGESTIONS_ENABLED.metric(LLMSettingsManager.getInstance().isNameSuggestionsEnabled),
      LANGUAGE_CONVERSION_ENABLED.metric(LLMSettingsManager.getInstance().isPasteConvertEnabled),
      GENERATE_COMMIT_SUMMARY_ENABLED.metric(LLMSettingsManager.getInstance().isUpdateGenerateCommitSummaryEnabled),
      PROMPTS_INFO.metric(customPrompts.size, customPromptsWithSelection),
      INLINE_COMPLETION_ENABLED.metric(LLMSettingsManager.getInstance().isInlineCompletionEnabled)
    )
  }
}
