package com.intellij.ml.llm.core.grazieAPI

import kotlinx.coroutines.flow.FlowCollector

// Restarts or stops the refresher whenever the auth state changes
internal class GrazieTokenRefresherStartupActivityExecuteClosure2x1x1(
  private val refreshService: GrazieTokenRefresher,
) : FlowCollector<GrazieJbaAuthService.AuthState> {
  /**
   * The emitted state itself is ignored; the refresher reads the current auth state directly.
   */
  override suspend fun emit(value: GrazieJbaAuthService.AuthState) {
    refreshService.startOrInvalidateAuthRefresher()
  }
}
