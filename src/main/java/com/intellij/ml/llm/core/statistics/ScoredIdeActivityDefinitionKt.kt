/*
 * Registers statistics activities whose results can also be scored. registerActivity adds an IDE
 * activity definition to the group, along with a vararg "<name>.scored" event whose fields are the
 * activity id, SCORE_RESULT and then any score fields. It returns all three together as a
 * ScoredIdeActivityDefinition. JvmName fixes the facade class name that Java callers see.
 */
@file:JvmName("ScoredIdeActivityDefinitionKt")

package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventFields

val SCORE_RESULT: EnumEventField<ScoreResult> = EventFields.Enum("score", ScoreResult::class.java)

/**
 * Registers an activity with its started and finished events and one "<name>.scored" event that
 * carries the score and the score fields.
 */
fun registerActivity(group: EventLogGroup,
                     name: String,
                     startFields: Array<EventField<*>> = emptyArray(),
                     finishFields: Array<EventField<*>> = emptyArray(),
                     scoreFields: Array<EventField<*>> = emptyArray()): ScoredIdeActivityDefinition {
  val definition = group.registerIdeActivity(name, startFields, finishFields)
  // The activity id field ties each score to its run. For example, the name "refactoring" gives
  // the event "refactoring.scored".
  val scoreEvent = group.registerVarargEvent("$name.scored", IdeActivityDefinition.activityId, SCORE_RESULT, *scoreFields)
  return ScoredIdeActivityDefinition(name, definition, scoreEvent)
}
