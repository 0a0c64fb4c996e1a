/*
 * Wraps a request handler, a request and a run context into a no-argument function, so the request
 * runs only when a caller invokes it and the handler's response is returned unchanged.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext

internal class RequestExecutionHelperExecuteRequestAndGetResponseResponseClosure2x1<T : CommonClientRequest>(
  private val requestHandler: RequestHandler<T>,
  private val request: T,
  private val runContext: RunContext
) : () -> CommonClientResponse {
  override fun invoke(): CommonClientResponse {
    return requestHandler.execute(request, runContext)
  }
}
