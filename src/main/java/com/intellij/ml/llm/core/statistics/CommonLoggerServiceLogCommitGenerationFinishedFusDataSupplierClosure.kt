/*
 * Callable returning a one-element list pairing NUMBER_OF_FILES with the captured file count.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair

/**
 * The return type is narrowed to ArrayList<EventPair<Int>>.
 */
internal class CommonLoggerServiceLogCommitGenerationFinishedFusDataSupplierClosure(private val numberOfFiles: Int) : () -> ArrayList<EventPair<Int>> {
  override fun invoke(): ArrayList<EventPair<Int>> {
    return arrayListOf(NUMBER_OF_FILES.with(numberOfFiles))
  }
}
