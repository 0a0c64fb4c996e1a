/*
 * Declares the statistics event fields used by the inline completion collector, plus a
 * null-tolerant with that lets callers build optional event pairs.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair

internal val REQUEST_ID = EventFields.Long("request_id")
internal val STAGE = EventFields.Enum<LLMInlineCompletionStats.Stage>("stage")
internal val DECLINE_REASON = EventFields.Enum<Decision.DeclineReason>("decline_reason")
internal val REFERENCES_RENAMED = EventFields.Boolean("references_renamed")
internal val WILL_YIELD_MORE_RESULTS = EventFields.Boolean("will_yield_more_results")
internal val ACCUMULATION_STOP_REASON = EventFields.Enum<Decision.StopReason>("accumulation_stop_reason")
internal val CACHING = EventFields.Enum<LLMInlineCompletionCacheManager.CacheInfo>("caching")
internal val CACHED_REQUEST_ID = EventFields.Long("cached_request_id")
internal val TIME_TO_COLLECT_CONTEXT = EventFields.Long("time_to_collect_context")
/**
 * Returns null for a null value instead of a pair; for a non-null value it calls the EventField
 * member with, which takes precedence over this extension.
 */
internal infix fun <T: Any> EventField<T>.with(v: T?): EventPair<T>? = v?.let { this.with(it) }
