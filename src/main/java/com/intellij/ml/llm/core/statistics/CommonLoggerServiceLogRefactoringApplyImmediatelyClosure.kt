/*
 * Supplies one event field, ACCEPT_DIFF_IMMEDIATELY set to true, and builds a fresh list on each
 * call from a stateless singleton.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair

internal object CommonLoggerServiceLogRefactoringApplyImmediatelyClosure : () -> List<EventPair<*>> {
    override fun invoke(): List<EventPair<*>> {
        return listOf(ACCEPT_DIFF_IMMEDIATELY.with(true))
    }
}
