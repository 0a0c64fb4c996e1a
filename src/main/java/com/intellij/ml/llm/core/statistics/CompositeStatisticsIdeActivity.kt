package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair

/**
 * One AI action as logged twice: to usage statistics (FUS, no texts) and to the LLMC log (with the
 * texts while data sharing is on).
 */
class CompositeStatisticsIdeActivity(
  val fusActivity: ScoredIdeActivity,
  val llmcActivity: ScoredIdeActivity,
) : StatisticsIdeActivities {
  override fun shown() {
    fusActivity.shown()
    llmcActivity.shown()
  }

  override fun scored(result: ScoreResult, dataSupplier: (() -> List<EventPair<*>>)?) {
    fusActivity.scored(result, dataSupplier)
    llmcActivity.scored(result, dataSupplier)
  }
}
