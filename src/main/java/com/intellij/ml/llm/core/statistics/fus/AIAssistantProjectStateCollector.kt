/*
 * Reports one metric per project to the llm.project.state usage group: the kill-switch level that
 * getAssistantAllowedLevel returns for that project. The group and its single event are created
 * once in the companion, and getGroup hands that same group to the statistics framework.
 */
package com.intellij.ml.llm.core.statistics.fus

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.ml.llm.core.AIAssistantKillSwitch
import com.intellij.ml.llm.core.getAssistantAllowedLevel
import com.intellij.openapi.project.Project

class AIAssistantProjectStateCollector : ProjectUsagesCollector() {
  companion object {
    val GROUP = EventLogGroup(id = "llm.project.state", version = 2)

    val KILL_SWITCH_STATE = GROUP.registerEvent(
      "kill.switch.level",
      EventFields.Enum<AIAssistantKillSwitch.Level>("level")
    )
  }

  override fun getGroup(): EventLogGroup = GROUP

  override fun getMetrics(project: Project): Set<MetricEvent> {
    // The level is sent unchanged; the event's enum field accepts only AIAssistantKillSwitch.Level
    // constants.
    val disableLevel = getAssistantAllowedLevel(project)
    return setOf(KILL_SWITCH_STATE.metric(disableLevel))
  }
}
