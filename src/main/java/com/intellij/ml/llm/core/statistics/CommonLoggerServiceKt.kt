/*
 * Declares shared statistics event fields that many events can reuse, so each piece of data is
 * always logged under the same key. Each value pairs a fixed key string with a field type from
 * EventFields. The JvmName annotation fixes the name of the Java facade class through which Java
 * callers reach these top-level values.
 */
@file:JvmName("CommonLoggerServiceKt")

package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.BooleanEventField
import com.intellij.internal.statistic.eventLog.events.ClassEventField
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.RoundedIntEventField
import com.intellij.ml.llm.core.statistics.llmc.RequestPrivateData
import com.intellij.ml.llm.intentions.conversion.language.LanguageDetectionMechanism
import com.intellij.ml.llm.intentions.editor.WriteDocumentationInvokeState

val SHOW_DIFF_APPLIED_IMMEDIATELY: BooleanEventField = EventFields.Boolean("show_diff_applied_immediately")

val TARGET_ELEMENT: ClassEventField = EventFields.Class("target")

val DOCUMENTATION_INVOKE_STATE: EnumEventField<WriteDocumentationInvokeState> = EventFields.Enum(
  "documentation_invoke_state",
  WriteDocumentationInvokeState::class.java
)

/**
 * Rounded int fields log a rounded value rather than the exact count, so file and commit counts in
 * the logs are coarse.
 */
val NUMBER_OF_FILES: RoundedIntEventField = EventFields.RoundedInt("number_of_files")

val NUMBER_OF_COMMITS: RoundedIntEventField = EventFields.RoundedInt("number_of_commits")

val ORIGINAL_SUMMARY_MESSAGE_LENGTH: RoundedIntEventField = EventFields.RoundedInt("original_summary_message_length")

val GENERATED_SUMMARY_MESSAGE_LENGTH: RoundedIntEventField = EventFields.RoundedInt("generated_summary_message_length")

val ALL_SUMMARY_VCS_NAVIGATED: BooleanEventField = EventFields.Boolean("all_summary_vcs_navigated")

val ALL_SUMMARY_SCORE: BooleanEventField = EventFields.Boolean("all_summary_score")

val FILE_LANG: ClassEventField = EventFields.Class("file_lang")

val PASTED_SNIPPET_LANG: ClassEventField = EventFields.Class("pasted_snippet_lang")

val PASTED_SNIPPET_LENGTH: RoundedIntEventField = EventFields.RoundedInt("pasted_snippet_length")

/**
 * The snippet text is a RequestPrivateData value rather than an event field, while its length is
 * logged separately as a rounded field above.
 */
val PASTED_SNIPPET = RequestPrivateData("pasted_snippet")

val TARGET_LANG: ClassEventField = EventFields.Class("target_lang")

val FILE_TEXT_LENGTH: RoundedIntEventField = EventFields.RoundedInt("file_text_length")

val FILE_TEXT = RequestPrivateData("file_text")

/**
 * Unlike the others, this one is internal, so only this module can attach the detection mechanism.
 */
internal val LANG_DETECTION_MECHANISM: EnumEventField<LanguageDetectionMechanism> = EventFields.Enum(
  "lang_detection_mechanism",
  LanguageDetectionMechanism::class.java
)

/**
 * The key string does not match the constant name, so logs show this field as
 * commit_generate_feature.
 */
val GENERATED_SUMMARY_FEATURE: ClassEventField = EventFields.Class("commit_generate_feature")

val ACCEPT_DIFF_IMMEDIATELY: BooleanEventField = EventFields.Boolean("accept_diff_immediately")

val SUCCEED: BooleanEventField = EventFields.Boolean("succeed")
