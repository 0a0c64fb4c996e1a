package com.intellij.ml.llm.completion.inline

import com.intellij.util.containers.SLRUMap

// Pending completions are cancelled once they fall out of the cache.
internal class LLMInlineCompletionCacheManagerCompletionItemsClosure :
  SLRUMap<Int, DeferredValue<LLMInlineCompletionCacheManager.CachedItem?>>(0, 10) {
  /**
   * Called when an entry is evicted or replaced, so the dropped pending value is cancelled rather
   * than left running.
   */
  override fun onDropFromCache(key: Int?, value: DeferredValue<LLMInlineCompletionCacheManager.CachedItem?>) {
    value.cancel()
  }
}
