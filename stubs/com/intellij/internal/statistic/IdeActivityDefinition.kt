// Stand-in for the host platform's IdeActivityDefinition: the started and finished events of an activity registered in a usage group.
package com.intellij.internal.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.openapi.project.Project

class IdeActivityDefinition internal constructor(
  val group: EventLogGroup,
  val parentActivity: IdeActivityDefinition?,
  activityName: String?,
  startedEventFields: Array<EventField<*>>,
  finishedEventFields: Array<EventField<*>>,
) {
  private val name: String = listOfNotNull(parentActivity?.activityName, activityName).joinToString(".")

  val activityName: String get() = name

  val started: VarargEventId =
    group.registerVarargEvent("$name.started", activityId, parentActivityId, *startedEventFields)

  val finished: VarargEventId =
    group.registerVarargEvent("$name.finished", activityId, parentActivityId, EventFields.DurationMs, *finishedEventFields)

  @JvmOverloads
  fun started(project: Project?, dataSupplier: (() -> List<EventPair<*>>)? = null): StructuredIdeActivity =
    StructuredIdeActivity(project, this).started(dataSupplier)

  @JvmOverloads
  fun startedWithParent(project: Project?, parentActivity: StructuredIdeActivity,
                        dataSupplier: (() -> List<EventPair<*>>)? = null): StructuredIdeActivity =
    StructuredIdeActivity(project, this, parentActivity).started(dataSupplier)

  companion object {
    @JvmField
    val activityId: IntEventField = EventFields.Int("ide_activity_id")

    @JvmField
    val parentActivityId: IntEventField = EventFields.Int("parent_activity_id")
  }
}
