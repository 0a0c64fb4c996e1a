/*
 * Supplies one event field, SHOW_DIFF_APPLIED_IMMEDIATELY set to true, and builds a fresh list on
 * each call from a stateless singleton.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair

internal object CommonLoggerServiceLogRefactoringApplyImmediatelyActivityClosure : () -> List<EventPair<*>> {
    override fun invoke(): List<EventPair<*>> {
        return listOf(SHOW_DIFF_APPLIED_IMMEDIATELY.with(true))
    }
}
