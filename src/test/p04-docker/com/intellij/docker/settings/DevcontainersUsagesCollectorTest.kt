/*
 * Opens a project on a temporary folder through the host launcher, then asks the registered
 * devcontainer usage collector for that project's metrics and compares their event ids. The
 * metrics are read by calling the collector's non-public getMetrics through reflection. A folder
 * holding .devcontainer/devcontainer.json yields one config.exists event; an empty .devcontainer
 * folder yields none.
 */
package com.intellij.docker.settings

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import host.Launcher
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DevcontainersUsagesCollectorTest {
  @TempDir
  lateinit var folder: Path

  /** The metrics of the registered collector for the project the launcher opens on [root], read as the host reads them. */
  private fun metrics(root: Path): List<String> {
    // Any launcher failure fails the test, with the launcher's output lines as the message.
    val report = Launcher.run(arrayOf(root.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val collector = ExtensionPointName.create<ProjectUsagesCollector>("com.intellij.statistics.projectUsagesCollector")
      .extensionList.single { it is DevcontainersUsagesCollector }
    // getDeclaredMethod looks only at ProjectUsagesCollector itself, and isAccessible lets the
    // non-public method be invoked.
    val getMetrics = ProjectUsagesCollector::class.java.getDeclaredMethod("getMetrics", Project::class.java).apply { isAccessible = true }
    // Each result of the set is cast to MetricEvent and only its event id is kept.
    return (getMetrics.invoke(collector, report.project!!) as Set<*>).map { (it as MetricEvent).eventId }
  }

  @Test
  fun `the registered collector reports a devcontainer configuration only where the project holds one`() {
    val withConfig = Files.createDirectories(folder.resolve("with/.devcontainer"))
    Files.writeString(withConfig.resolve("devcontainer.json"), "{ \"image\": \"debian\" }")
    assertEquals(listOf("config.exists"), metrics(folder.resolve("with")))
    Files.createDirectories(folder.resolve("without/.devcontainer"))
    assertEquals(emptyList<String>(), metrics(folder.resolve("without")))
  }
}
