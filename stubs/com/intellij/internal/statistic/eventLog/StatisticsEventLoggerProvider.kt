// Stand-in for the host platform's StatisticsEventLoggerProvider: an event log (recorder) with its send settings; nothing is sent from here.
package com.intellij.internal.statistic.eventLog

@Suppress("UNUSED_PARAMETER")
abstract class StatisticsEventLoggerProvider(val recorderId: String,
                                             version: Int,
                                             sendFrequencyMs: Long,
                                             maxFileSizeInBytes: Int,
                                             sendLogsOnIrrelevantIdeClose: Boolean = false,
                                             isCharsEscapingRequired: Boolean = true) {
  abstract fun isRecordEnabled(): Boolean

  abstract fun isSendEnabled(): Boolean
}
