/*
 * Callable returning a one-element list that pairs GENERATED_SUMMARY_FEATURE with the class given
 * to the constructor.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.vcs.summary.GenerateCommitSummary

internal class CommonLoggerServiceCreateCommitSummaryActivityClosure(private val type: Class<GenerateCommitSummary>) : () -> List<EventPair<*>?> {
  override fun invoke(): List<EventPair<*>> {
    // Each call builds a new list.
    return arrayListOf(GENERATED_SUMMARY_FEATURE.with(type))
  }
}
