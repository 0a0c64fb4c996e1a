/*
 * Caches inline completion results per project at three levels and decides which level answers a
 * request. cacheByPrompt first tries a continuation stored for the source, then a prompt
 * remembered for that source whose dependencies still hold, then a response keyed by the prompt's
 * hash, and only then computes a fresh one. Responses are kept as deferred values started in the
 * service scope, so concurrent requests for one prompt await a single computation. Failed ones are
 * ignored so they get recomputed, and each result carries a CacheInfo naming the level that
 * supplied it.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.ml.llm.completion.inline.requests.CompletionRequest
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.util.containers.SLRUMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Every map access goes through lock, because these maps are read and written from concurrent
 * coroutines; isDirectlyCached does not take it.
 */
@Service(Service.Level.PROJECT)
class LLMInlineCompletionCacheManager(private val project: Project, val cs: CoroutineScope) {
  data class CachedItem(val item: CompletionItem, val requestId: Long)

  data class CachedResult(val result: CachedItem?, val cacheInfo: CacheInfo)

  enum class CacheInfo {
    FRESH,
    BY_POSITION,
    BY_PROMPT_TEXT,
    CONTINUATION;

    /**
     * Lets a tag be called like a function, so CacheInfo.FRESH(item) builds a CachedResult with
     * that tag; item may be null.
     */
    operator fun invoke(item: CachedItem?): CachedResult {
      return CachedResult(item, this)
    }
  }

  private val lock = Any()

  /**
   * Maps a source to the prompt last built for it, with an empty protected queue and a probational
   * queue of 10, so only a few recent sources are kept.
   */
  private val promptCache = SLRUMap<PromptSourceIdentity, CacheEntry>(/* protectedQueueSize = */ 0, /* probationalQueueSize = */ 10)

  /**
   * Keyed by getPromptKey, so one response can serve different sources whose prompts are equal.
   */
  private val completionItems = LLMInlineCompletionCacheManagerCompletionItemsClosure()

  /**
   * Continuations registered by storeCompletion; each one starts its computation only on its first
   * lookup.
   */
  private val directItems = LLMInlineCompletionCacheManagerDirectItemsClosure()

  fun storeCompletion(sourceId: PromptSourceIdentity, furtherCompletion: suspend (InlineCodeCompletionContext) -> CachedItem?) {
    return synchronized(lock) {
      directItems.put(sourceId, DirectlyCachedItem(furtherCompletion))
    }
  }

  suspend fun cacheByPrompt(
    context: InlineCodeCompletionContext,
    computePrompt: suspend () -> InlineCodeCompletionProcessBase.CompletionRequestForCaching?,
    compute: suspend (CompletionRequest) -> CachedItem?
  ): CachedResult? {
    val sourceId = PromptCacheIdentity.createSource(context) ?: run {
      logger.warn("No psi file found")
      return null
    }
    // A stored continuation takes priority over every other level and is checked even when
    // cachedOnly is set.
    getDirectlyCachedItem(context, sourceId)?.let { it -> return CacheInfo.CONTINUATION(it) }
    if (context.cachedOnly) {
      logger.info("Expected cached item. No such - exiting")
      return null
    }

    // The remembered prompt is used only if getCachedPrompt finds its dependencies unchanged;
    // otherwise lookup falls through to computeAndCache.
    val prompt = getCachedPrompt(sourceId)
    val response = prompt?.let { getCachedResponse(it) }
    return if (response != null) {
      logger.info("Got response from cache")
      CacheInfo.BY_POSITION(response.getValue())
    }
    else {
      computeAndCache(computePrompt, compute)
    }

  }

  private suspend fun getDirectlyCachedItem(context: InlineCodeCompletionContext, sourceId: PromptSourceIdentity): CachedItem? {
    // getOrComputeValue runs under the lock so two callers for one source share one started
    // computation instead of launching two.
    val direct = synchronized(lock) {
      (directItems[sourceId])?.getOrComputeValue(cs, context)
    } ?: return null
    logger.info("Got completion continuation from cache")
    val deferred = nullizeOnError(direct) ?: return null
    val res = deferred.getValue()
    // A null continuation result returns null, so cacheByPrompt falls back to the prompt caches.
    if (res == null) {
      logger.info("Direct item is null, ignoring")
    }
    return res
  }

  private suspend fun computeAndCache(
    computePrompt: suspend () -> InlineCodeCompletionProcessBase.CompletionRequestForCaching?,
    compute: suspend (CompletionRequest) -> CachedItem?
  ): CachedResult {
    logger.info("No response in cache, starting computation...")
    val promptAndId = computePrompt() ?: run {
      logger.info("Got empty prompt")
      return CacheInfo.FRESH(null)
    }
    val cachedPrompt = CacheEntry(promptAndId.identity, getPromptKey(promptAndId))
    synchronized(lock) {
      // The prompt is recorded for this source before its response exists, so a later request at
      // the same source can find it.
      promptCache.put(promptAndId.identity.source, cachedPrompt)
    }
    // Another source may already have produced an equal prompt; that response is reused and tagged
    // BY_PROMPT_TEXT.
    val cachedResponse = getCachedResponse(cachedPrompt)
    if (cachedResponse == null) {
      val result = computeAndCacheResponse(compute, promptAndId.request, cachedPrompt.promptKey)
      return CacheInfo.FRESH(result)
    }
    logger.info("Got response cached by text")
    return CacheInfo.BY_PROMPT_TEXT(cachedResponse.getValue())
  }

  private fun nullizeOnError(deferred: DeferredValue<CachedItem?>): DeferredValue<CachedItem?>? {
    // A failed deferred yields null, so callers compute again and overwrite the entry instead of
    // repeating the error.
    val execError = deferred.getExceptionOrNull()
    if (execError != null) {
      logger.info("Cached response has failed with ($execError), will not use cache")
      return null
    }
    return deferred
  }

  private suspend fun getCachedPrompt(sourceId: PromptSourceIdentity): CacheEntry? {
    val cacheEntry = synchronized(lock) { promptCache[sourceId] } ?: return null
    val dependenciesChanged = readAction(LLMInlineCompletionCacheManagerGetCachedPromptClosure2(cacheEntry))
    if (dependenciesChanged) {
      logger.info("No prompt dependencies changed, will not use cache")
      return null
    }
    return cacheEntry
  }

  private fun getCachedResponse(cacheEntry: CacheEntry): DeferredValue<CachedItem?>? {
    val deferred = synchronized(lock) {
      (completionItems[cacheEntry.promptKey]) ?: return null
    }
    return nullizeOnError(deferred)
  }

  internal suspend fun computeAndCacheResponse(
    compute: suspend (CompletionRequest) -> CachedItem?,
    prompt: CompletionRequest,
    promptKey: Int,
  ): CachedItem? {
    // The deferred is registered before awaiting, so a concurrent request with the same key waits
    // on this computation instead of starting another.
    val deferredResponse = DeferredValue(cs.async(block = LLMInlineCompletionCacheManagerComputeAndCacheResponseResponseClosure(compute, prompt)))
    synchronized(lock) {
      completionItems.put(promptKey, deferredResponse)
    }
    return deferredResponse.getValue()
  }

  /**
   * Equal requests give equal keys, which is what lets responses be shared across sources.
   */
  private fun getPromptKey(promptAndId: InlineCodeCompletionProcessBase.CompletionRequestForCaching): Int = promptAndId.request.hashCode()

  fun clearAll() {
    synchronized(lock) {
      promptCache.clear()
      completionItems.clear()
      directItems.clear()
    }
  }

  fun isDirectlyCached(sourceId: PromptSourceIdentity): Boolean {
    return directItems[sourceId] != null
  }

  internal data class CacheEntry(val id: PromptCacheIdentity, val promptKey: Int)
  internal data class DirectlyCachedItem(val compute: suspend (InlineCodeCompletionContext) -> CachedItem?) {
    private var value: DeferredValue<CachedItem?>? = null
    /**
     * Starts compute with the first context it gets; later calls return the same deferred and
     * ignore their context. It does not synchronize itself, so callers hold the manager's lock.
     */
    fun getOrComputeValue(cs: CoroutineScope, context: InlineCodeCompletionContext): DeferredValue<CachedItem?> {
      if (value == null) {
        value = DeferredValue(cs.async { compute(context) })
      }
      return value!!
    }

    fun cancel() {
      value?.cancel()
    }
  }
}
