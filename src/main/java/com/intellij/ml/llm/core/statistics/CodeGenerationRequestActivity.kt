/*
 * Tracks one request inside a code generation session as a child statistics activity. It reports
 * the request's status and, if a diff appeared, how long after the request started the first diff
 * came. Definition.registerInGroup registers the "request" activity under the session definition.
 * Definition.started opens a child of a running session activity, and finished closes it. Both
 * types are inline value classes, each wrapping a single activity or definition.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationStatus
import com.intellij.openapi.project.Project
import java.util.concurrent.TimeUnit

@JvmInline
value class CodeGenerationRequestActivity private constructor(
  private val activity: StructuredIdeActivity
) {
  /**
   * firstDiffShownTimestamp must use the same nanosecond clock as activity.startedTimestamp, and a
   * value of zero or less is read as "no diff shown".
   */
  fun finished(state: AICodeGenerationStatus, firstDiffShownTimestamp: Long) {
    activity.finished {
      val finishState = CODE_GENERATION_REQUEST_FINISH_STATE with state
      // the time to the first diff is only reported when a diff was shown
      if (firstDiffShownTimestamp > 0) {
        // For example, a start at 1_000_000_000 ns and a first diff at 1_250_400_000 ns give 250
        // ms, because toMillis truncates the fraction.
        listOf(finishState,
               CODE_GENERATION_REQUEST_FIRST_DIFF_SHOWN_TIME with TimeUnit.NANOSECONDS.toMillis(firstDiffShownTimestamp - activity.startedTimestamp))
      }
      else {
        listOf(finishState)
      }
    }
  }

  @JvmInline
  value class Definition(val definition: IdeActivityDefinition) {

    fun started(project: Project?, parentActivity: StructuredIdeActivity): CodeGenerationRequestActivity =
      CodeGenerationRequestActivity(definition.startedWithParent(project, parentActivity))

    companion object {
      fun registerInGroup(group: EventLogGroup, parentDefinition: IdeActivityDefinition): Definition {
        val finishedFields = arrayOf<EventField<*>>(
          CODE_GENERATION_REQUEST_FINISH_STATE,
          CODE_GENERATION_REQUEST_FIRST_DIFF_SHOWN_TIME
        )

        // Only finished fields are registered, which matches started passing no event data of its
        // own.
        val definition = group.registerIdeActivity(
          activityName = "request",
          finishedEventFields = finishedFields,
          parentActivity = parentDefinition
        )

        return Definition(definition)
      }
    }
  }
}
