/*
 * Finds the assistant's registered application usages collector and checks its metrics on a fresh
 * host. It expects no trial or paid licence, the kill switch level at the licence check, and zero
 * custom prompts.
 */
package com.intellij.ml.llm.core.statistics.fus

import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.openapi.extensions.ExtensionPointName
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class AIAssistantStateCollectorTest {
  @Test
  fun `the registered application collector reports no licence, the kill switch level and no custom prompts`(@TempDir folder: Path) = runBlocking {
    Launcher.run(arrayOf(folder.toString())) {}
    val collector = ExtensionPointName.create<ApplicationUsagesCollector>("com.intellij.statistics.applicationUsagesCollector")
      .extensionList.single { it is AIAssistantStateCollector }
    // Events are keyed by their ID; if two shared an ID, the later one would replace the earlier.
    val metrics = collector.getMetricsAsync().associate { it.eventId to it.data.build() }
    assertEquals(mapOf("trial" to false, "paid" to false), metrics["ai.license.available"])
    assertEquals("IdeLicenseNotInitialized", metrics["kill.switch.app.level"]!!["level"])
    assertEquals(mapOf("number_of_prompts_created" to 0, "prompts_with_code_selection" to 0), metrics["prompts"])
  }
}
