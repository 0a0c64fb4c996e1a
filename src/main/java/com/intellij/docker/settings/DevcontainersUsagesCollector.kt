/*
 * Reports per project whether any content root holds .devcontainer/devcontainer.json, giving one
 * config.exists metric on the first match and an empty set otherwise.
 */
package com.intellij.docker.settings

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager

@Suppress("UnstableApiUsage")
internal class DevcontainersUsagesCollector : ProjectUsagesCollector() {

  private val GROUP = EventLogGroup("devcontainers", 1)
  private val CONFIG_EXISTS: EventId = GROUP.registerEvent("config.exists")

  override fun getGroup(): EventLogGroup = GROUP

  override fun getMetrics(project: Project): Set<MetricEvent?> {
    val contentRoots = ProjectRootManager.getInstance(project).contentRoots
    // Returns on the first matching root, so at most one metric is produced however many roots
    // match.
    for (contentRoot in contentRoots) {
      // Only direct children of each content root are checked; a .devcontainer folder nested
      // deeper is not found.
      val devcontainer = contentRoot.findChild(".devcontainer")
        ?.findChild("devcontainer.json")
      if (devcontainer != null) {
        return setOf(CONFIG_EXISTS.metric())
      }
    }
    return emptySet()
  }

}
