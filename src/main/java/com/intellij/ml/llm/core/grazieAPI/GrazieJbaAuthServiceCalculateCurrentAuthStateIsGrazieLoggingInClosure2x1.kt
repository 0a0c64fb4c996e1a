/*
 * Suspend function object whose scope argument is unused; each call returns
 * service.isGrazieLoggingIn() from the held service instance.
 */
package com.intellij.ml.llm.core.grazieAPI

import kotlinx.coroutines.CoroutineScope

internal class GrazieJbaAuthServiceCalculateCurrentAuthStateIsGrazieLoggingInClosure2x1(private val service: GrazieJbaAuthService) : suspend (CoroutineScope) -> Boolean {
  override suspend fun invoke(scope: CoroutineScope): Boolean {
    return service.isGrazieLoggingIn()
  }
}
