package com.intellij.ml.llm.completion.inline

import com.intellij.util.containers.SLRUMap

// Directly cached items are cancelled once they fall out of the cache.
internal class LLMInlineCompletionCacheManagerDirectItemsClosure :
  SLRUMap<PromptSourceIdentity, LLMInlineCompletionCacheManager.DirectlyCachedItem>(0, 10) {
  /**
   * Eviction or replacement cancels the dropped item, so no work outlives its cache slot.
   */
  override fun onDropFromCache(key: PromptSourceIdentity?, value: LLMInlineCompletionCacheManager.DirectlyCachedItem) {
    value.cancel()
  }
}
