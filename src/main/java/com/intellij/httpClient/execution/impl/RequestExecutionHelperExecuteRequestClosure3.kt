/*
 * Turns an execution result into a request execution result, stamping the response with the time
 * elapsed since the result's notify time.
 */
package com.intellij.httpClient.execution.impl

internal object RequestExecutionHelperExecuteRequestClosure3 : Function1<ExecutionResult<*>, RequestExecutionResult> {
  override fun invoke(result: ExecutionResult<*>): RequestExecutionResult {
    val (request, response, notifyTime) = result
    // Example: notifyTime 1000 and current time 1250 give 250 ms, written onto the same response
    // object that is returned.
    val executionTime = System.currentTimeMillis() - notifyTime
    response.executionTime = executionTime
    return RequestExecutionResult(request, response)
  }
}
