/*
 * Declares the two reporting steps of an activity: being shown, and then being scored with a
 * result.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair

interface StatisticsIdeActivities {
  fun shown()
  fun scored(result: ScoreResult, dataSupplier: (() -> List<EventPair<*>>)? = null)
}
