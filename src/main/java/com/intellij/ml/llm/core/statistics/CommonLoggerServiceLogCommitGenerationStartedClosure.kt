/*
 * Callable that returns a one-element list pairing NUMBER_OF_FILES with the file count it was
 * built with.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair

internal class CommonLoggerServiceLogCommitGenerationStartedClosure(private val numberOfFiles: Int) : () -> List<EventPair<*>?> {
  override fun invoke(): List<EventPair<*>> {
    return arrayListOf(NUMBER_OF_FILES.with(numberOfFiles))
  }
}
