/*
 * Registers the LLMC event logger, whose recording and sending share one gate. Events are recorded
 * only outside unit-test mode, in EAP builds of JetBrains products, when statistics collection is
 * allowed and the LLM data-sharing setting is on.
 */
package com.intellij.ml.llm.core.statistics.llmc

import com.intellij.internal.statistic.eventLog.StatisticsEventLoggerProvider
import com.intellij.internal.statistic.utils.StatisticsUploadAssistant
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.PlatformUtils
import java.util.concurrent.TimeUnit

class LLMEventLoggerProvider : StatisticsEventLoggerProvider("LLMC",
                                                                    2,
                                                                    TimeUnit.MINUTES.toMillis(5L),
                                                                    10240, true, false) {
    override fun isRecordEnabled(): Boolean =
            !ApplicationManager.getApplication().isUnitTestMode &&
                    ApplicationManager.getApplication().isEAP &&
                    PlatformUtils.isJetBrainsProduct() &&
                    StatisticsUploadAssistant.isCollectAllowed() &&
            LLMSettingsManager.getInstance().isDataSharingEnabled

    /**
     * Sending reuses the recording check, so logs are never sent when they could not have been
     * recorded.
     */
    override fun isSendEnabled(): Boolean = isRecordEnabled()

}
