/*
 * Declares the event fields used by both the session activity and the request activity: the
 * session's finish state and its specify and regenerate counts, and the request's finish state and
 * time to first diff. The fields are top-level so that registration and reporting refer to the
 * same field instances.
 */
@file:JvmName("CodeGenerationActivityKt")

package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.eventLog.events.LongEventField
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationStatus

val CODE_GENERATION_FINISH_STATE: EnumEventField<CodeGenerationFinishState> =
  EventFields.Enum<CodeGenerationFinishState>("code_generation_state")

val CODE_GENERATION_SPECIFY_COUNT: IntEventField = EventFields.Int("specify_count")
val CODE_GENERATION_REGENERATE_COUNT: IntEventField = EventFields.Int("regenerate_count")

val CODE_GENERATION_REQUEST_FINISH_STATE: EnumEventField<AICodeGenerationStatus> =
  EventFields.Enum<AICodeGenerationStatus>("code_generation_request_finish_state")
/**
 * Holds milliseconds, derived in CodeGenerationRequestActivity.finished from nanosecond
 * timestamps.
 */
val CODE_GENERATION_REQUEST_FIRST_DIFF_SHOWN_TIME: LongEventField = EventFields.Long("time_to_first_diff")
