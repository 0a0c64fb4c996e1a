/*
 * Wraps an IDE statistics activity for one code generation session. At start it records the
 * language and the target element class, and at finish it records the finish state and the specify
 * and regenerate counts. Definition.registerInGroup must run first: it registers the
 * "code.generation" activity in an event log group and, under it, a nested request activity.
 * Definition.started then opens a session. Each requestStarted call opens a request activity whose
 * parent is that session's activity.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/**
 * The language is kept here because finished has to report it again: EventFields.Language is among
 * the registered finished fields.
 */
class CodeGenerationActivity private constructor(
  private val project: Project?,
  private val activity: StructuredIdeActivity,
  private val requestDefinition: CodeGenerationRequestActivity.Definition,
  val language: Language?
) {

  /**
   * Each call starts a separate child request activity, so one session can log several requests.
   */
  fun requestStarted(): CodeGenerationRequestActivity = requestDefinition.started(project, activity)

  /**
   * Every field logged here must be one of the finishedFields registered in registerInGroup, and
   * the language is the value captured at start.
   */
  fun finished(state: CodeGenerationFinishState, specifyCount: Int, regenerateCount: Int): StructuredIdeActivity  =
    activity.finished {
      listOf(
        EventFields.Language with language,
        CODE_GENERATION_FINISH_STATE with state,
        CODE_GENERATION_SPECIFY_COUNT with specifyCount,
        CODE_GENERATION_REGENERATE_COUNT with regenerateCount)
    }

  class Definition private constructor(
    private val definition: IdeActivityDefinition,
    private val requestDefinition: CodeGenerationRequestActivity.Definition
  ) {

    /**
     * When targetElementClazz is left at its default, the TARGET_ELEMENT field is given null.
     */
    fun started(project: Project?, language: Language?, targetElementClazz: Class<PsiElement>? = null): CodeGenerationActivity {
      val activity =  definition.started(project) {
        listOf(
          EventFields.Language with language,
          TARGET_ELEMENT with targetElementClazz
        )
      }

      return CodeGenerationActivity(project, activity, requestDefinition, language)
    }

    companion object {
      fun registerInGroup(group: EventLogGroup): Definition {
        val startedFields = arrayOf<EventField<*>>(
          TARGET_ELEMENT,
          EventFields.Language,
        )

        val finishedFields = arrayOf<EventField<*>>(
          CODE_GENERATION_FINISH_STATE,
          EventFields.Language,
          CODE_GENERATION_SPECIFY_COUNT,
          CODE_GENERATION_REGENERATE_COUNT
        )

        val definition = group.registerIdeActivity(
          activityName = "code.generation",
          startedEventFields = startedFields,
          finishedEventFields = finishedFields
        )

        // This runs after the parent activity is registered because the request definition needs
        // the parent's IdeActivityDefinition to nest its events under "code.generation".
        val requestDefinition = CodeGenerationRequestActivity.Definition.registerInGroup(group, definition)

        return Definition(definition, requestDefinition)
      }
    }
  }
}
