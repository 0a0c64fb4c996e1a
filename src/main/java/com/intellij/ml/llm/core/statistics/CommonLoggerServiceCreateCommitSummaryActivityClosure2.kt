/*
 * Same output as CommonLoggerServiceCreateCommitSummaryActivityClosure: a one-element list pairing
 * GENERATED_SUMMARY_FEATURE with the class passed in.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.vcs.summary.GenerateCommitSummary

internal class CommonLoggerServiceCreateCommitSummaryActivityClosure2(private val type: Class<GenerateCommitSummary>) : () -> List<EventPair<*>?> {
  override fun invoke(): List<EventPair<*>> {
    // A new list is built on every call.
    return arrayListOf(GENERATED_SUMMARY_FEATURE.with(type))
  }
}
