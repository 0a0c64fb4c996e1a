package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.ml.llm.core.statistics.fus.AIAssistantEventLogger

/**
 * A started activity of a [ScoredIdeActivityDefinition]; its score goes to the definition's shared
 * score event, tied to this run by the activity id.
 */
class ScoredIdeActivity(
  val activity: StructuredIdeActivity,
  private val scoreEvent: VarargEventId,
) : StatisticsIdeActivities {
  /**
   * Set once the result was shown to the user; only a shown result can be scored.
   */
  @Volatile
  var isShown: Boolean = false
    private set

  override fun shown() {
    isShown = true
  }

  fun stageStarted(stage: VarargEventId, dataSupplier: (() -> List<EventPair<*>>)? = null): ScoredIdeActivity {
    activity.stageStarted(stage, dataSupplier)
    return this
  }

  override fun scored(result: ScoreResult, dataSupplier: (() -> List<EventPair<*>>)?) {
    if (!isShown) return
    activity.stageStarted(scoreEvent) { listOf(SCORE_RESULT with result) + (dataSupplier?.invoke() ?: emptyList()) }
  }

  /**
   * Finishes an activity whose definition logs the finish state (AIAssistantEventLogger's).
   */
  fun finished(state: FinishState): ScoredIdeActivity = finished { listOf(AIAssistantEventLogger.FINISH_STATE with state) }

  fun finished(dataSupplier: (() -> List<EventPair<*>>)? = null): ScoredIdeActivity {
    activity.finished(dataSupplier)
    return this
  }
}
