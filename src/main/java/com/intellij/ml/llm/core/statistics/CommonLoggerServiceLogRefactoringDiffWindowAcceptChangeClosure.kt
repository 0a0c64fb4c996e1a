/*
 * Supplies ACCEPT_DIFF_IMMEDIATELY set to false, which is the opposite value to the one the
 * diff-window accepted closure sets.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair

internal object CommonLoggerServiceLogRefactoringDiffWindowAcceptChangeClosure : () -> List<EventPair<*>> {
    override fun invoke(): List<EventPair<*>> {
        return listOf(ACCEPT_DIFF_IMMEDIATELY.with(false))
    }
}
