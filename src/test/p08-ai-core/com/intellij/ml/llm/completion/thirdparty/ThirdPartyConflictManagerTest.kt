/*
 * Tests how inline completion handles third-party plug-ins that conflict with it. After start-up
 * the recorded plug-in state is empty and no conflict exists. When a recorded conflicting plug-in
 * is gone at the next check, the record is cleared and inline completion is switched back on.
 */
package com.intellij.ml.llm.completion.thirdparty

import com.intellij.ml.llm.core.settings.LLMSettingsManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.SwingUtilities

class ThirdPartyConflictManagerTest {
  @Test
  fun `no conflicting plug-in is installed at the start, and one gone since the last check turns inline completion back on`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    // Flushes the event queue so work queued during start-up has finished before the assertions.
    SwingUtilities.invokeAndWait {}
    val settings = LLMSettingsManager.getInstance()
    val state = LLMCompletionThirdPartiesStateComponent.getInstance()
    assertEquals(emptyMap<String, Boolean>(), state.thirdParties)
    assertFalse(LLMCompletionThirdPartyConflictSupport.getInstance().conflictExists())
    try {
      // Simulates a state where inline completion was turned off while a conflicting plug-in was
      // recorded as present.
      settings.isInlineCompletionEnabled = false
      state.thirdParties["com.github.copilot"] = true
      // a plug-in turned off: the check runs on the event queue
      LLMCompletionThirdPartiesTrackingListener().stateChanged(emptyList(), false)
      // Waits for the queued check to run.
      SwingUtilities.invokeAndWait {}
      assertTrue(settings.isInlineCompletionEnabled)
      assertEquals(emptyMap<String, Boolean>(), state.thirdParties)
    }
    finally {
      // Restores the setting for later tests whatever the outcome.
      settings.isInlineCompletionEnabled = true
    }
  }
}
