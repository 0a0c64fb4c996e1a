/*
 * Defines the message-bus listener through which the inline completion pipeline reports its
 * stages: start, declines by the provider, the LLM, the limiter or post-processing, request
 * creation, results, applied post-processing changes and finish. Every method has an empty default
 * body, so subscribers override only the callbacks they need.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.ml.llm.completion.inline.requests.CompletionRequest
import com.intellij.util.messages.Topic

interface LLMInlineCompletionListener {

  fun started(context: InlineCodeCompletionContext) {}

  fun declinedByProvider(context: InlineCodeCompletionContext) {}
  fun declinedByLlm(context: InlineCodeCompletionContext, reason: Decision.DeclineReason) {}

  fun requestCreated(context: InlineCodeCompletionContext, request: CompletionRequest?) {}

  fun gotResult(context: InlineCodeCompletionContext, result: LLMInlineCompletionCacheManager.CachedResult?) {}
  fun finished(context: InlineCodeCompletionContext, th: Throwable?) {}

  fun accumulationFinished(context: InlineCodeCompletionContext, code: String, result: Decision) {}
  fun declinedByLimiter(context: InlineCodeCompletionContext, reason: Decision.DeclineReason) {}

  fun postProcessingDeclinedCode(context: InlineCodeCompletionContext, reason: Decision.DeclineReason) {}
  fun fixApplied(context: InlineCodeCompletionContext, fix: PostprocessingFix) {}


  companion object {
    /**
     * Events reach this topic through InlineCodeCompletionContext.publisher, which takes a
     * synchronous publisher for it from the project's message bus.
     */
    val TOPIC: Topic<LLMInlineCompletionListener> = Topic.create("LLMInlineCompletionListener", LLMInlineCompletionListener::class.java)
  }
}
