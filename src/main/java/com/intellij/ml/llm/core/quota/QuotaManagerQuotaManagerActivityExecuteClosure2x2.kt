/*
 * Waits an hour before each scheduleRefresh, so this loop's first request comes an hour after it
 * starts, and cancellation during delay ends it.
 */
package com.intellij.ml.llm.core.quota

import kotlin.time.Duration.Companion.hours

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Schedules a quota refresh once an hour
internal class QuotaManagerQuotaManagerActivityExecuteClosure2x2(
  private val quotaManager: QuotaManager,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    while (true) {
      delay(1.hours)
      quotaManager.scheduleRefresh()
    }
  }
}
