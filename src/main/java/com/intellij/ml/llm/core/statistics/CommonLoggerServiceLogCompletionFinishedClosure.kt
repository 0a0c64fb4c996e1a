/*
 * Callable returning a one-element list that pairs RESPONSE with the completion suggestion
 * captured at construction.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.core.statistics.llmc.RESPONSE

internal class CommonLoggerServiceLogCompletionFinishedClosure(private val suggestion: String) : () -> List<EventPair<*>?> {
  override fun invoke(): List<EventPair<*>> {
    return arrayListOf(RESPONSE.with(suggestion))
  }
}
