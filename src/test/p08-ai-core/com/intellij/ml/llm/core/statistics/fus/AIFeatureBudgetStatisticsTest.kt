/*
 * Sends a two-message chat through logFeatureBudgetSent and checks the one event this adds to the
 * budget collector's group. The event holds the feature's class name and the character counts of
 * system and non-system messages, logged separately.
 */
package com.intellij.ml.llm.core.statistics.fus

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatSystemMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.extensions.ExtensionPointName
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class AIFeatureBudgetStatisticsTest {
  @Test
  fun `the registered budget collector logs a sent prompt's system messages apart from the rest, sizes rounded`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val group = ExtensionPointName.create<CounterUsagesCollector>("com.intellij.statistics.counterUsagesCollector")
      .extensionList.filterIsInstance<AIFeatureBudgetStatistics>().single().group
    // Events already in the group are skipped, so single sees only the event from this call.
    val before = group.loggedEvents.size
    runBlocking {
      AIFeatureBudgetStatistics.logFeatureBudgetSent(project, AIFeatureBudgetStatistics.FileConvert,
                                                     LLMChat(listOf(LLMChatSystemMessage("You are a converter"), LLMChatUserMessage("Convert this"))))
    }
    val event = group.loggedEvents.drop(before).single()
    assertEquals("feature.budget.sent", event.eventId)
    val data = event.data.build()
    // The feature is logged by the class name of the object passed in.
    assertEquals(AIFeatureBudgetStatistics.FileConvert::class.java.name, data["feature"])
    // "You are a converter" has 19 characters and is logged as 32; below, "Convert this" has 12
    // and is logged as 16, so the sizes are rounded up.
    assertEquals(32, data["number_of_characters_system"])
    assertEquals(16, data["number_of_characters"])
  }
}
