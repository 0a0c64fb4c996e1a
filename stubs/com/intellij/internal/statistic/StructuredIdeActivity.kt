// Stand-in for the host platform's StructuredIdeActivity: one run of an activity, logged as its started, stage and finished events with a shared id.
package com.intellij.internal.statistic

import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicInteger

class StructuredIdeActivity internal constructor(
  private val project: Project?,
  private val definition: IdeActivityDefinition,
  private val parentActivity: StructuredIdeActivity? = null,
) {
  val id: Int = counter.incrementAndGet()

  var startedTimestamp: Long = 0
    private set

  private fun commonFields(): List<EventPair<*>> =
    listOfNotNull(IdeActivityDefinition.activityId with id,
                  parentActivity?.let { IdeActivityDefinition.parentActivityId with it.id })

  internal fun started(dataSupplier: (() -> List<EventPair<*>>)?): StructuredIdeActivity {
    startedTimestamp = System.nanoTime()
    definition.started.log(project, commonFields() + (dataSupplier?.invoke() ?: emptyList()))
    return this
  }

  /**
   * Logs a stage event registered with the activity id as its first field.
   */
  @JvmOverloads
  fun stageStarted(stage: VarargEventId, dataSupplier: (() -> List<EventPair<*>>)? = null): StructuredIdeActivity {
    stage.log(project, listOf(IdeActivityDefinition.activityId with id) + (dataSupplier?.invoke() ?: emptyList()))
    return this
  }

  @JvmOverloads
  fun finished(dataSupplier: (() -> List<EventPair<*>>)? = null): StructuredIdeActivity {
    val durationMs = (System.nanoTime() - startedTimestamp) / 1_000_000
    definition.finished.log(project, commonFields() + listOf(EventFields.DurationMs with durationMs) + (dataSupplier?.invoke() ?: emptyList()))
    return this
  }

  private companion object {
    val counter = AtomicInteger()
  }
}
