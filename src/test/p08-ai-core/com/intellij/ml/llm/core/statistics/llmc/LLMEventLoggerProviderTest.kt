/*
 * Finds the event logger provider registered with recorder ID LLMC and checks that, with data
 * sharing on, it neither records nor sends on this host.
 */
package com.intellij.ml.llm.core.statistics.llmc

import com.intellij.internal.statistic.eventLog.StatisticsEventLoggerProvider
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.extensions.ExtensionPointName
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class LLMEventLoggerProviderTest {
  @Test
  fun `the registered LLMC log neither records nor sends in a release build without statistics consent, even with data sharing on`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    val provider = ExtensionPointName.create<StatisticsEventLoggerProvider>("com.intellij.statistic.eventLog.eventLoggerProvider")
      .extensionList.single { it.recorderId == "LLMC" }
    // Sharing switched on is the case under test: this setting alone does not enable the log.
    LLMSettingsManager.getInstance().isDataSharingEnabled = true
    try {
      assertFalse(provider.isRecordEnabled())
      assertFalse(provider.isSendEnabled())
    }
    finally {
      // Restores sharing to off for later tests.
      LLMSettingsManager.getInstance().isDataSharingEnabled = false
    }
  }
}
