/*
 * Suspend function object that ignores its scope argument and returns whatever
 * service.isGraziePro() yields on each call.
 */
package com.intellij.ml.llm.core.grazieAPI

import kotlinx.coroutines.CoroutineScope

internal class GrazieJbaAuthServiceCalculateCurrentAuthStateIsGrazieProClosure2x1(private val service: GrazieJbaAuthService) : suspend (CoroutineScope) -> Boolean {
  override suspend fun invoke(scope: CoroutineScope): Boolean {
    return service.isGraziePro()
  }
}
