/*
 * Supplies ACCEPT_DIFF_IMMEDIATELY set to true, which is the same single pair that the
 * apply-immediately closure returns.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair

internal object CommonLoggerServiceLogRefactoringDiffWindowAcceptedClosure : () -> List<EventPair<*>> {
    override fun invoke(): List<EventPair<*>> {
        return listOf(ACCEPT_DIFF_IMMEDIATELY.with(true))
    }
}
