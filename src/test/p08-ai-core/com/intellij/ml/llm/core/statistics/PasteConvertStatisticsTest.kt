/*
 * Logs the start and finish of a paste conversion through CommonLoggerService and reads back what
 * reached the FUS and LLMC event groups. This runs once with data sharing off and once with it on.
 * Each group's size is noted before logging, so only the events from this run are inspected.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.ml.llm.core.statistics.fus.AIAssistantEventLogger
import com.intellij.ml.llm.core.statistics.llmc.LLMEventLogger
import com.intellij.ml.llm.intentions.conversion.language.JavaLang
import com.intellij.ml.llm.intentions.conversion.language.KotlinLang
import com.intellij.ml.llm.intentions.conversion.language.LanguageDetectionMechanism
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class PasteConvertStatisticsTest {
  /**
   * This snippet is 16 characters long, the value expected as pasted_snippet_length.
   */
  private val snippet = "int answer = 42;"

  /**
   * Checks that FUS received exactly a started and a finished event, the latter with CANCEL, then
   * returns the started event's data from FUS and from LLMC.
   */
  private fun startedData(dataSharing: Boolean, folder: Path): Pair<Map<String, Any?>, Map<String, Any?>> {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    LLMSettingsManager.getInstance().isDataSharingEnabled = dataSharing
    val fusBefore = AIAssistantEventLogger.group.loggedEvents.size
    val llmcBefore = LLMEventLogger.group.loggedEvents.size
    val activity = CommonLoggerService.getInstance()
      .logPasteConvertStarted(project, KotlinLang, JavaLang, snippet, LanguageDetectionMechanism.JET_ENRY)
    // The activity returned by the start call is passed in to tie the finish event to that start.
    CommonLoggerService.getInstance().logPasteConvertFinished(project, activity, JavaLang, KotlinLang, snippet, "", FinishState.CANCEL)
    val fus = AIAssistantEventLogger.group.loggedEvents.drop(fusBefore)
    val llmc = LLMEventLogger.group.loggedEvents.drop(llmcBefore)
    assertEquals(listOf("language.conversion.paste.started", "language.conversion.paste.finished"), fus.map { it.eventId })
    assertEquals("CANCEL", fus.last().data.build()["finish_state"])
    return fus.first().data.build() to llmc.first().data.build()
  }

  @Test
  fun `the pasted text goes to the LLMC log only while data sharing is on`(@TempDir folder: Path) {
    val (fusOff, llmcOff) = startedData(false, folder)
    // The length is logged even when the text itself is not.
    assertEquals(16, fusOff["pasted_snippet_length"])
    assertFalse("pasted_snippet" in fusOff)
    assertFalse("pasted_snippet" in llmcOff)

    try {
      val (_, llmcOn) = startedData(true, folder)
      // Only with sharing on does the LLMC event carry the snippet itself.
      assertEquals(snippet, llmcOn["pasted_snippet"])
    }
    finally {
      // Data sharing is reset even if the check fails.
      LLMSettingsManager.getInstance().isDataSharingEnabled = false
    }
  }
}
