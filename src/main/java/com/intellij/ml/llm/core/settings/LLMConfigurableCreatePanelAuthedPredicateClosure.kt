/*
 * Predicate that reports whether a Grazie JBA auth state counts as authenticated, by calling
 * isAuthenticated().
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService

internal object LLMConfigurableCreatePanelAuthedPredicateClosure : (GrazieJbaAuthService.AuthState) -> Boolean {
  override fun invoke(state: GrazieJbaAuthService.AuthState): Boolean = state.isAuthenticated()
}
