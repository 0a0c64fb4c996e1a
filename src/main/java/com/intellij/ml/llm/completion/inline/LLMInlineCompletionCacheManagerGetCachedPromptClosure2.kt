/*
 * Predicate that returns true once the cached entry's id is no longer actual.
 */
package com.intellij.ml.llm.completion.inline

internal class LLMInlineCompletionCacheManagerGetCachedPromptClosure2(
  private val cachedPrompt: LLMInlineCompletionCacheManager.CacheEntry
) : () -> Boolean {
  override fun invoke(): Boolean = !cachedPrompt.id.isActual()
}
