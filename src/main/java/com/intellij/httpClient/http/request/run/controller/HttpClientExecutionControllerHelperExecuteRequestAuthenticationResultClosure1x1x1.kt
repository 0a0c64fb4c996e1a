/*
 * A suspend function object that prepares authentication for the controller's request pointer
 * within the given auth-aware environment. It returns the preparation result, or null from
 * prepareAuthForRequest. The CoroutineScope argument is not used.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.httpClient.http.request.authentication.AuthPreparationResult
import com.intellij.httpClient.http.request.authentication.prepareAuthForRequest
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import kotlinx.coroutines.CoroutineScope

internal class HttpClientExecutionControllerHelperExecuteRequestAuthenticationResultClosure1x1x1(
  private val controller: HttpClientExecutionController,
  private val authEnvironment: HttpAuthAwareEnvironment,
) : suspend (CoroutineScope) -> AuthPreparationResult? {
  override suspend fun invoke(scope: CoroutineScope): AuthPreparationResult? =
    prepareAuthForRequest(controller.myRequestPointer, authEnvironment)
}
