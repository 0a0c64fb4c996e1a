/*
 * Supplies SHOW_DIFF_APPLIED_IMMEDIATELY set to false, the counterpart of the apply-immediately
 * activity closure, which sets true.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair

internal object CommonLoggerServiceLogRefactoringDiffWindowOpenedClosure : () -> List<EventPair<*>> {
    override fun invoke(): List<EventPair<*>> {
        return listOf(SHOW_DIFF_APPLIED_IMMEDIATELY.with(false))
    }
}
