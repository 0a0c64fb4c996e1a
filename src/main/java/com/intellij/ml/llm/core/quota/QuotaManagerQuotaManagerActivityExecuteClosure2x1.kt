/*
 * Collects the auth service's state, calling scheduleRefresh for each emitted value until the
 * calling coroutine is cancelled; QuotaManager's debounce merges changes that arrive close
 * together.
 */
package com.intellij.ml.llm.core.quota

import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService

import kotlinx.coroutines.CoroutineScope

// Schedules a quota refresh on every authentication state change
internal class QuotaManagerQuotaManagerActivityExecuteClosure2x1(
  private val authService: GrazieJbaAuthService,
  private val quotaManager: QuotaManager,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    authService.authState.collect {
      quotaManager.scheduleRefresh()
    }
  }
}
