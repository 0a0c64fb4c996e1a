/*
 * Same output as CommonLoggerServiceLogCommitGenerationStartedClosure: one NUMBER_OF_FILES pair
 * holding the captured file count.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair

internal class CommonLoggerServiceLogCommitGenerationStartedClosure2(private val numberOfFiles: Int) : () -> List<EventPair<*>?> {
  override fun invoke(): List<EventPair<*>> {
    return arrayListOf(NUMBER_OF_FILES.with(numberOfFiles))
  }
}
