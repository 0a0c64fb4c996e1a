/*
 * Callable returning two event pairs built from its constructor arguments: the commit count, then
 * the original message length.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair

internal class CommonLoggerServiceLogCommitSummaryClosure(private val numberOfCommits: Int, private val originalCommitMessagesLength: Int) : () -> List<EventPair<*>?> {
  override fun invoke(): List<EventPair<*>> {
    // buildList yields a read-only list that keeps the order in which pairs were added.
    return buildList {
      add(NUMBER_OF_COMMITS.with(numberOfCommits))
      add(ORIGINAL_SUMMARY_MESSAGE_LENGTH.with(originalCommitMessagesLength))
    }
  }
}
