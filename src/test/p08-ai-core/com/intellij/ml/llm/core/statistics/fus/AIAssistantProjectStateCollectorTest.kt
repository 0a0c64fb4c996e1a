/*
 * Finds the assistant's collector among the registered project usages collectors and calls its
 * getMetrics for a launched project. With no licence initialised, it reports a single
 * kill.switch.level event whose level is IdeLicenseNotInitialized.
 */
package com.intellij.ml.llm.core.statistics.fus

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class AIAssistantProjectStateCollectorTest {
  @Test
  fun `the registered project collector reports the kill switch level that keeps the assistant off`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // single fails unless exactly one registered collector is an AIAssistantProjectStateCollector.
    val collector = ExtensionPointName.create<ProjectUsagesCollector>("com.intellij.statistics.projectUsagesCollector")
      .extensionList.single { it is AIAssistantProjectStateCollector }
    // getMetrics is protected: the statistics service of the host calls it.
    val getMetrics = ProjectUsagesCollector::class.java.getDeclaredMethod("getMetrics", Project::class.java).apply { isAccessible = true }
    // The reflective call returns Object, so the set is cast unchecked.
    @Suppress("UNCHECKED_CAST")
    val metrics = getMetrics.invoke(collector, project) as Set<MetricEvent>
    // Comparing a list of pairs checks both that there is exactly one event and what its level is.
    assertEquals(listOf("kill.switch.level" to "IdeLicenseNotInitialized"), metrics.map { it.eventId to it.data.build()["level"] })
  }
}
