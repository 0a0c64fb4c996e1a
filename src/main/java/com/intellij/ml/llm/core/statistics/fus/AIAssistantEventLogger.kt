/*
 * Declares the "llm.actions" usage-statistics group and the events that CommonLoggerService logs
 * into it. Most actions are registered through registerActivity, which takes start fields, finish
 * fields and a scored event. Their steps are added with registerStage on the returned definition.
 * Code generation is the exception: its definition registers itself in the group. Every field here
 * describes an action by languages, element kinds, counts, lengths and durations; none carries
 * text.
 */
package com.intellij.ml.llm.core.statistics.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventFields.Language
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.ml.llm.core.statistics.FILE_LANG
import com.intellij.ml.llm.core.statistics.FILE_TEXT_LENGTH
import com.intellij.ml.llm.core.statistics.FinishState
import com.intellij.ml.llm.core.statistics.GENERATED_SUMMARY_FEATURE
import com.intellij.ml.llm.core.statistics.LANG_DETECTION_MECHANISM
import com.intellij.ml.llm.core.statistics.NUMBER_OF_COMMITS
import com.intellij.ml.llm.core.statistics.NUMBER_OF_FILES
import com.intellij.ml.llm.core.statistics.ORIGINAL_SUMMARY_MESSAGE_LENGTH
import com.intellij.ml.llm.core.statistics.PASTED_SNIPPET_LANG
import com.intellij.ml.llm.core.statistics.PASTED_SNIPPET_LENGTH
import com.intellij.ml.llm.core.statistics.SUCCEED
import com.intellij.ml.llm.core.statistics.TARGET_ELEMENT
import com.intellij.ml.llm.core.statistics.TARGET_LANG
import com.intellij.ml.llm.core.statistics.DOCUMENTATION_INVOKE_STATE
import com.intellij.ml.llm.core.statistics.registerActivity
import com.intellij.ml.llm.core.statistics.CodeGenerationActivity
import com.intellij.ml.llm.core.statistics.ACCEPT_DIFF_IMMEDIATELY
import com.intellij.ml.llm.core.statistics.SHOW_DIFF_APPLIED_IMMEDIATELY

/**
 * The usage-statistics (FUS) side of the AI actions: the same activities as the LLMC log, but only
 * languages, kinds and lengths, never the texts.
 */
object AIAssistantEventLogger : CounterUsagesCollector() {
  /**
   * The group id and version name every event below.
   */
  private val GROUP = EventLogGroup("llm.actions", 1)

  override fun getGroup(): EventLogGroup = GROUP

  /**
   * Shared by the finish-field arrays below and by ScoredIdeActivity.finished(FinishState).
   */
  val FINISH_STATE = EventFields.Enum("finish_state", FinishState::class.java)

  // Action: Language Conversion:
  // - Paste
  internal val PASTE_CONVERT =
    registerActivity(GROUP, "language.conversion.paste", arrayOf(FILE_LANG, PASTED_SNIPPET_LANG, PASTED_SNIPPET_LENGTH, LANG_DETECTION_MECHANISM),
                     arrayOf(PASTED_SNIPPET_LANG, FILE_LANG, PASTED_SNIPPET_LENGTH, FINISH_STATE))
  /**
   * The field order differs from the start array, but both name the same two languages that
   * logPasteConvertRequestSent supplies.
   */
  internal val PASTE_CONVERT_REQUEST_SENT = PASTE_CONVERT.registerStage(GROUP, "request", FILE_LANG, PASTED_SNIPPET_LANG)

  // - File
  internal val FILE_CONVERT =
    registerActivity(GROUP, "language.conversion.file", arrayOf(FILE_LANG, TARGET_LANG, FILE_TEXT_LENGTH),
                     arrayOf(TARGET_LANG, FILE_LANG, FILE_TEXT_LENGTH, FINISH_STATE))
  /**
   * Stage of the file conversion activity, with the source and target languages.
   */
  internal val FILE_CONVERT_REQUEST_SENT = FILE_CONVERT.registerStage(GROUP, "request", FILE_LANG, TARGET_LANG)

  // Action: Commit Message Generation
  internal val COMMIT_GENERATION =
    registerActivity(GROUP, "commit.generation", arrayOf(NUMBER_OF_FILES), arrayOf(NUMBER_OF_FILES, FINISH_STATE))
  /**
   * The single field is the number of files, supplied by logCommitGenerationRequestSent.
   */
  internal val COMMIT_GENERATION_SENT = COMMIT_GENERATION.registerStage(GROUP, "sent", NUMBER_OF_FILES)

  // Action: Commit Summary Generation (one stage per request: all commits, each chunk of them, each author)
  internal val COMMIT_SUMMARY =
    registerActivity(GROUP, "commit.summary.generation", arrayOf(GENERATED_SUMMARY_FEATURE), arrayOf())
  /**
   * logCommitSummary receives one of these three stages from its caller. All three share the same
   * two fields, the number of commits and the original message length.
   */
  internal val COMMIT_SUMMARY_ALL_GENERATING =
    COMMIT_SUMMARY.registerStage(GROUP, "all.generating", NUMBER_OF_COMMITS, ORIGINAL_SUMMARY_MESSAGE_LENGTH)
  internal val COMMIT_SUMMARY_ALL_CHUNK_GENERATING =
    COMMIT_SUMMARY.registerStage(GROUP, "all.chunk.generating", NUMBER_OF_COMMITS, ORIGINAL_SUMMARY_MESSAGE_LENGTH)
  internal val COMMIT_SUMMARY_USER_GENERATING =
    COMMIT_SUMMARY.registerStage(GROUP, "user.generating", NUMBER_OF_COMMITS, ORIGINAL_SUMMARY_MESSAGE_LENGTH)

  // Action: Apply refactored code from the chat (at once, or reviewed in the diff window)
  internal val REFACTORING =
    registerActivity(GROUP, "refactoring", arrayOf(SHOW_DIFF_APPLIED_IMMEDIATELY), arrayOf(FINISH_STATE))
  /**
   * Logged both on the immediate path and from the diff window, and distinguished by
   * ACCEPT_DIFF_IMMEDIATELY.
   */
  internal val REFACTORING_ACCEPTED = REFACTORING.registerStage(GROUP, "accepted", ACCEPT_DIFF_IMMEDIATELY)

  // Action: Generate code in the editor
  internal val CODE_GENERATION = CodeGenerationActivity.Definition.registerInGroup(GROUP)

  // Action: Generate documentation
  internal val DOCUMENTATION_GENERATION =
    registerActivity(GROUP, "documentation.generation", arrayOf<EventField<*>>(TARGET_ELEMENT, Language, DOCUMENTATION_INVOKE_STATE),
                     arrayOf<EventField<*>>(TARGET_ELEMENT, Language, FINISH_STATE))

  // Action: Generate Tests
  internal val TEST_GENERATION_ACTIVITY =
    registerActivity(GROUP, "test.generation", arrayOf<EventField<*>>(TARGET_ELEMENT, Language), arrayOf(SUCCEED, TARGET_ELEMENT, Language))
  /**
   * The request duration is logged together with the same target fields as the start event.
   */
  internal val TEST_GENERATION_REQUEST =
    TEST_GENERATION_ACTIVITY.registerStage(GROUP, "request", EventFields.DurationMs, TARGET_ELEMENT, Language)
  /**
   * The review stage has the same shape as the request stage; only the event name differs.
   */
  internal val TEST_GENERATION_RESPONSE_REVIEW =
    TEST_GENERATION_ACTIVITY.registerStage(GROUP, "review", EventFields.DurationMs, TARGET_ELEMENT, Language)
}
