/*
 * Startup work that launches two coroutines in the refresher's scope and returns without waiting
 * for either.
 */
package com.intellij.ml.llm.core.grazieAPI

import kotlinx.coroutines.launch

internal class GrazieTokenRefresherStartupActivityExecuteClosure2(
  private val refreshService: GrazieTokenRefresher,
  private val authService: GrazieJbaAuthService,
) : suspend () -> Unit {
  override suspend fun invoke() {
    val scope = refreshService.scope
    // Starts the periodic refresher first, then follows authentication state changes.
    scope.launch {
      refreshService.startOrInvalidateAuthRefresher()
      authService.authState
          .collect(GrazieTokenRefresherStartupActivityExecuteClosure2x1x1(refreshService))
    }
    // A separate launch, because collect above suspends its coroutine while the flow runs.
    scope.launch {
      refreshService.refreshToken()
    }
  }
}
