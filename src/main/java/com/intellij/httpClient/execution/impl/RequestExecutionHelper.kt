/*
 * Runs one HTTP client request end to end as a suspending pipeline. tryExecuteRequest finds the
 * execution support for the context. executeRequest then builds the request from the PSI pointer
 * under a read action, notifies the run listener, runs the processors and the handler, and wraps
 * the outcome in a PartialResult. Validation failures during assembly, and any non-cancellation
 * exception during execution, come back as Error values rather than being thrown, while
 * cancellation still propagates.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.PartialResult.Error
import com.intellij.httpClient.executor.util.PartialResult.Success
import com.intellij.httpClient.executor.util.mapSuspend
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.util.IntellijInternalApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

@IntellijInternalApi
@ApiStatus.Internal
public suspend fun RunContext.tryExecuteRequest(
  requestContext: RequestContext,
): PartialResult.ConcreteResult<RequestExecutionResult, out Exception> {
  // If no support matches the context, a validation error is returned before the listener or any
  // handler is touched.
  val executionSupport = RequestExecutionSupport.forContext(requestContext)
                         ?: return PartialResult.Error(
                           HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.executor.not.found"))
                         )
  return executeRequest(this, executionSupport)
}

private suspend fun <RequestType : CommonClientRequest> executeRequest(
  runContext: RunContext,
  support: RequestExecutionSupport<RequestType>,
): PartialResult.ConcreteResult<RequestExecutionResult, out Exception> {
  // An assembly error returns before listener.onStart, so listeners only see a start for requests
  // that were built successfully.
  val request = when (val preRequestResult = assembleRequest(runContext, support)) {
    is Error -> return preRequestResult.map(RequestExecutionHelperExecuteRequestClosure3)
    is Success -> preRequestResult.result
  }

  runContext.listener.onStart()

  val executionResult = executeRequestAndGetResponse(
    runContext,
    support,
    request
  )

  return executionResult.map(RequestExecutionHelperExecuteRequestClosure3)
}


private suspend fun <RequestType : CommonClientRequest> assembleRequest(
  runContext: RunContext,
  executionSupport: RequestExecutionSupport<RequestType>,
): PartialResult.ConcreteResult<RequestType, HttpRequestValidationException> {

  // The PSI conversion runs inside readAction because it reads through the request pointer. Only
  // HttpRequestValidationException becomes an Error here; any other exception escapes to the
  // caller of tryExecuteRequest.
  val request = readAction {
    try {
      Success(executionSupport.getRequestConverter().psiToCommonRequest(runContext.requestInfo.requestPointer,
                                                                   runContext.requestInfo.variableSubstitutor))
    }
    catch (exp: HttpRequestValidationException) {
      logger<RunContext>().info(exp)
      Error(exp)
    }
  }

  // Preparation is applied through mapSuspend after the read action has returned, so it does not
  // run under the read lock.
  return request.mapSuspend {
    executionSupport.getRequestConverter().prepareRequestForExecution(it)
  }
}

private suspend fun <RequestType : CommonClientRequest> executeRequestAndGetResponse(
  runContext: RunContext,
  executionSupport: RequestExecutionSupport<RequestType>,
  request: RequestType,
): PartialResult.ConcreteResult<ExecutionResult<RequestType>, out Exception> {
  val handler = executionSupport.getRequestHandler()
  try {
    // Environment preparation and every preprocessor run before the start time is taken, so their
    // cost is not part of requestStartTime.
    handler.prepareExecutionEnvironment(request, runContext)

    for (processor in runContext.processors) {
      processor.preProcessRequest(request)
    }

    val requestStartTime = System.currentTimeMillis()
    // Suspending handlers stay on the caller's dispatcher and only get a coroutine name.
    val response: CommonClientResponse = if (handler is RequestHandler.Suspending<RequestType>) {
      withContext(CoroutineName("Executing abstract request")) {
        handler.executeSuspend(request, runContext)
      }
    }
    else {
      // Blocking handlers run on the IO dispatcher under a progress indicator
      @Suppress("RAW_RUN_BLOCKING")
      withContext(Dispatchers.IO + CoroutineName("Executing abstract request")) {
        coroutineToIndicator(RequestExecutionHelperExecuteRequestAndGetResponseResponseClosure2x1(handler, request, runContext))
      }
    }
    return Success(ExecutionResult(request, response, requestStartTime))
  }
  catch (exp: CancellationException) {
    throw exp
  }
  catch (exp: Exception) {
    // Failures from preparation, preprocessing or the handler are logged at info level and
    // returned instead of thrown.
    logger<RunContext>().info(exp)
    return Error(exp)
  }
}
