// Stand-in for the host platform's InlineCompletionUsageTracker: gives each inline completion request a number.
package com.intellij.codeInsight.inline.completion.logs

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong

object InlineCompletionUsageTracker {
  private val lastId = AtomicLong()
  private val ids = Collections.synchronizedMap(WeakHashMap<InlineCompletionRequest, Long>())

  fun getRequestId(request: InlineCompletionRequest): Long = ids.getOrPut(request) { lastId.incrementAndGet() }
}
