/*
 * Collects per-completion statistics. Listener turns completion lifecycle events into fields of a
 * StatData kept for each completion context: stage, decline reason, request, accumulated response,
 * suggestion, cache details and applied fixes. started must come first for a context. Every other
 * callback changes only an existing entry and does nothing for unknown contexts. Readers such as
 * LLMInlineCompletionStatsFusListener fetch the entry through getStats.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.ml.llm.completion.inline.Decision.DeclineReason
import com.intellij.ml.llm.completion.inline.Decision.Discard
import com.intellij.ml.llm.completion.inline.Decision.Return
import com.intellij.ml.llm.completion.inline.LLMInlineCompletionCacheManager.CacheInfo
import com.intellij.ml.llm.completion.inline.LLMInlineCompletionCacheManager.CachedResult
import com.intellij.ml.llm.completion.inline.requests.CompletionRequest
import com.intellij.util.containers.CollectionFactory

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentMap

object LLMInlineCompletionStats {
  /**
   * Concurrent weak map: entries can be updated from several threads and are dropped once their
   * context is no longer strongly referenced elsewhere.
   */
  private val stats: ConcurrentMap<InlineCodeCompletionContext, StatData> = CollectionFactory.createConcurrentWeakMap()

  enum class Stage {
    START,
    PROMPT_GENERATION,
    SEND_REQUEST,
    ACCUMULATE_RESPONSE,
    POST_PROCESS,
    RESULT,
  }

  class StatData(
    val requestId: Long,
    val timeStarted: Long = System.currentTimeMillis()
  ) {
    /**
     * Holds the stage of the most recent event, not the furthest one. For example, declinedByLlm
     * sets SEND_REQUEST even after requestCreated set PROMPT_GENERATION.
     */
    var stage: Stage = Stage.START
    var declineReason: DeclineReason? = null
    val appliedFixes: HashSet<PostprocessingFix> = hashSetOf()
    var request: CompletionRequest? = null
    var accumulatedResponse: String? = null
    var accumulationStopDecision: Return? = null
    var suggestion: String? = null
    var cacheInfo: CacheInfo? = null
    var cacheRequestId: Long? = null
    var timeRequestCreated: Long? = null
  }

  private fun now(): Long = System.currentTimeMillis()

  fun getStats(context: InlineCodeCompletionContext): StatData? {
    return stats[context]
  }

  class Listener(): LLMInlineCompletionListener {
    override fun started(context: InlineCodeCompletionContext) {
      // Replaces any earlier entry for the same context, so a restarted context begins with fresh
      // data.
      stats[context] = StatData(requestId = context.requestId)
    }

    override fun declinedByProvider(context: InlineCodeCompletionContext) {
      stats[context]?.apply {
        // The stage stays START here, which marks the decline as happening before any request
        // work.
        declineReason = DeclineReason.UNSUPPORTED_CONTEXT
      }
    }

    override fun declinedByLlm(context: InlineCodeCompletionContext, reason: DeclineReason) {
      stats[context]?.apply {
        stage = Stage.SEND_REQUEST
        declineReason = reason
      }
    }

    override fun requestCreated(context: InlineCodeCompletionContext, request: CompletionRequest?) {
      stats[context]?.apply {
        stage = Stage.PROMPT_GENERATION
        timeRequestCreated = now()
        this.request = request
      }
    }

    override fun gotResult(context: InlineCodeCompletionContext, result: CachedResult?) {
      stats[context]?.apply {
        // Stage moves to RESULT only when an item was produced. The suggestion and cacheInfo below
        // are overwritten even when null.
        if (result?.result != null) {
          stage = Stage.RESULT
        }
        suggestion = result?.result?.item?.text
        cacheInfo = result?.cacheInfo
        // Set only for a result served from cache. A FRESH or absent result leaves it null, so it
        // identifies the earlier request that produced the cached item.
        cacheRequestId = if (result?.result != null && result.cacheInfo != CacheInfo.FRESH) {
          result.result.requestId
        } else {
          null
        }
      }
    }

    override fun finished(context: InlineCodeCompletionContext, th: Throwable?) {
      // Successful finishes add nothing; only failures may set a reason.
      if (th == null) return
      stats[context]?.apply {
        // An earlier, more specific reason, such as a Discard from accumulation, is kept, and
        // cancellation or an exception is recorded only when nothing was set before.
        if (declineReason == null) {
          declineReason = if (th is CancellationException) {
            DeclineReason.CANCELLED
          } else {
            DeclineReason.EXCEPTION
          }
        }
      }
    }

    override fun accumulationFinished(context: InlineCodeCompletionContext, code: String, result: Decision) {
      stats[context]?.apply {
        stage = Stage.ACCUMULATE_RESPONSE
        accumulatedResponse = code
        when(result) {
          is Discard -> declineReason = result.reason
          is Return -> accumulationStopDecision = result
          // CONTINUE leaves both the decline reason and the stop decision untouched.
          Decision.CONTINUE -> {}
        }
      }
    }

    override fun declinedByLimiter(context: InlineCodeCompletionContext, reason: DeclineReason) {
      stats[context]?.apply {
        stage = Stage.SEND_REQUEST
        declineReason = reason
      }
    }

    override fun postProcessingDeclinedCode(context: InlineCodeCompletionContext, reason: DeclineReason) {
      stats[context]?.apply {
        stage = Stage.POST_PROCESS
        declineReason = reason
      }
    }

    override fun fixApplied(context: InlineCodeCompletionContext, fix: PostprocessingFix) {
      stats[context]?.apply {
        stage = Stage.POST_PROCESS
        // A set, so a fix applied several times is recorded once.
        appliedFixes.add(fix)
      }
    }
  }
}
