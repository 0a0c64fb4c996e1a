/*
 * Wraps a compute function and a completion request into a suspending function of a coroutine
 * scope that ignores the scope and returns compute's result for the stored request.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.ml.llm.completion.inline.requests.CompletionRequest
import kotlinx.coroutines.CoroutineScope

internal class LLMInlineCompletionCacheManagerComputeAndCacheResponseResponseClosure(
  private val compute: suspend (CompletionRequest) -> LLMInlineCompletionCacheManager.CachedItem?,
  private val prompt: CompletionRequest
) : suspend (CoroutineScope) -> LLMInlineCompletionCacheManager.CachedItem? {
  override suspend fun invoke(scope: CoroutineScope): LLMInlineCompletionCacheManager.CachedItem? {
    return compute(prompt)
  }
}
