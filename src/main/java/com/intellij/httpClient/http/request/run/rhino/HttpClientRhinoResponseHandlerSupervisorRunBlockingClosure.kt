/*
 * Runs the given action inside supervisorScope, so one child coroutine failing does not cancel its
 * siblings.
 */
package com.intellij.httpClient.http.request.run.rhino

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.supervisorScope

internal class HttpClientRhinoResponseHandlerSupervisorRunBlockingClosure<T>(
  private val action: suspend CoroutineScope.() -> T
) : suspend (CoroutineScope) -> T {

  override suspend fun invoke(scope: CoroutineScope): T {
    return supervisorScope(action)
  }
}
