package com.intellij.ml.llm.core.quota

import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService

import kotlinx.coroutines.launch

// Starts quota tracking in the manager's scope: a refresh on each authentication state change and
// one every hour
internal class QuotaManagerQuotaManagerActivityExecuteClosure2(
  private val quotaManager: QuotaManager,
  private val authService: GrazieJbaAuthService,
) : suspend () -> Unit {
  override suspend fun invoke() {
    quotaManager.scope.launch(block = QuotaManagerQuotaManagerActivityExecuteClosure2x1(authService, quotaManager))
    quotaManager.scope.launch(block = QuotaManagerQuotaManagerActivityExecuteClosure2x2(quotaManager))
  }
}
