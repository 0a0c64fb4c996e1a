/*
 * Pairs an activity definition with the event that reports a score. Each started activity comes
 * back wrapped with that score event, and registerStage adds further events to a caller's group
 * under names prefixed by this definition's name.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.openapi.project.Project

/**
 * [ScoredIdeActivityDefinition] wraps an [IdeActivityDefinition] whose started activities report their score through [scoreEvent].
 *
 * Additional stages can be registered using [registerStage].
 */
class ScoredIdeActivityDefinition(
  private val name: String,
  private val definition: IdeActivityDefinition,
  private val scoreEvent: VarargEventId,
) {
  /**
   * With name "chat", stage "send" becomes event "chat.send". The activity id field always comes
   * first, so each stage event can be tied back to its activity.
   */
  fun registerStage(group: EventLogGroup, stageName: String, vararg additionalFields: EventField<*>): VarargEventId {
    return group.registerVarargEvent("$name.$stageName", IdeActivityDefinition.activityId, *additionalFields)
  }

  fun started(project: Project?, dataSupplier: (() -> List<EventPair<*>>)? = null): ScoredIdeActivity {
    val activity = definition.started(project, dataSupplier)
    return ScoredIdeActivity(activity, scoreEvent)
  }
}
