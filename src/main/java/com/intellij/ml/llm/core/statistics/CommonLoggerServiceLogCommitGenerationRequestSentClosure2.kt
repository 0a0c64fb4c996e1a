/*
 * Builds the same one-element NUMBER_OF_FILES list as
 * CommonLoggerServiceLogCommitGenerationRequestSentClosure from its captured count.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair

internal class CommonLoggerServiceLogCommitGenerationRequestSentClosure2(private val numberOfFiles: Int) : () -> List<EventPair<*>?> {
  override fun invoke(): List<EventPair<*>> {
    return arrayListOf(NUMBER_OF_FILES.with(numberOfFiles))
  }
}
