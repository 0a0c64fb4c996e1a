/*
 * A suspend function object that passes the collected authentication flow log to the controller's
 * console. It ignores the CoroutineScope it receives.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import kotlinx.coroutines.CoroutineScope

internal class HttpClientExecutionControllerHelperExecuteRequestClosure1x1x1x1(
  private val controller: HttpClientExecutionController,
  private val authLog: List<AuthFlowLogEntry>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    controller.myConsole.notifyAboutAuthorization(authLog)
  }
}
