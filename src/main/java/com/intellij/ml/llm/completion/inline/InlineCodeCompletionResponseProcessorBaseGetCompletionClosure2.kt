/*
 * Cached continuation: for a later request's context it builds that context's processor, reads the
 * next completion from the same iterator and scope with first set to false, and tags it with the
 * new request id.
 */
package com.intellij.ml.llm.completion.inline

import kotlinx.coroutines.CoroutineScope

internal class InlineCodeCompletionResponseProcessorBaseGetCompletionClosure2(
  private val base: InlineCodeCompletionResponseProcessorBase,
  private val responseChars: CharSuspendingIterator,
  private val chScope: CoroutineScope,
) : suspend (InlineCodeCompletionContext) -> LLMInlineCompletionCacheManager.CachedItem? {
  override suspend fun invoke(ctx: InlineCodeCompletionContext): LLMInlineCompletionCacheManager.CachedItem? {
    val item = base.getNextCompletionItem(ctx, responseChars, chScope, false)
    return item?.let { LLMInlineCompletionCacheManager.CachedItem(it, ctx.requestId) }
  }
}
