/*
 * Runs an HTTP request from the UI. onGoButtonClick packs the request info, processors, listener
 * and settings into a RunContext and a RequestContext, then launches the execution in a coroutine.
 * That coroutine runs the lateInitialize hook and executes the request. Errors go to the listener
 * on the EDT, except platform exceptions with attachments, which are rethrown. A successful
 * request and response pair is passed to the listener's processResponse.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.tryExecuteRequest
import com.intellij.httpClient.executor.util.unwrap
import com.intellij.httpClient.executor.util.unwrapError
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpClientTasks
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionSettings
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.util.LateInitializable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import com.intellij.openapi.project.Project

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.jvm.JvmField

open class RestClientControllerImpl(
  protected val project: Project,
  protected val mySettings: HttpRequestRunConfiguration.Settings?,
  @JvmField
  internal val myProcessHandler: HttpClientRequestProcessHandler?,
  private var myDebugMode: Boolean
) : RestClientController, LateInitializable {
  /**
   * Does nothing here. It is called at the start of every launched execution, inside the request
   * scope rather than on the caller's thread.
   */
  override fun lateInitialize() {
  }

  override fun onGoButtonClick(
    requestInfo: HttpRunRequestInfo,
    withProgress: Boolean,
    responseListener: RestClientResponseListener,
    vararg processors: RestClientRequestProcessor
  ) {
    // Using the process handler's scope when one exists ties the request's lifetime to that
    // handler. Without one, a project-level scope on the HttpClientTasks dispatcher is used.
    val requestExecutionScope: CoroutineScope = myProcessHandler?.coroutineScope
                                                ?: HttpClientCoroutinesService
                                                  .getInstance(project)
                                                  .scope(Dispatchers.HttpClientTasks)
    // A null mySettings stays null. A non-null value must be an HttpRequestExecutionSettings, or
    // the cast throws before anything is launched.
    val runContext = RunContext(
      project = project,
      requestInfo = requestInfo,
      processors = processors,
      listener = responseListener,
      executionSettings = mySettings as HttpRequestExecutionSettings?,
      processHandler = myProcessHandler,
      requestExecutionScope = requestExecutionScope
    )
    val requestContext = RequestContext(
      methodOfHttpRequest = runContext.requestInfo.requestMethod,
      aHttpDebug = myDebugMode,
      scheme = runContext.requestInfo.requestScheme
    )

    // Returns as soon as the coroutine is launched and does not wait for the response.
    executeRequest(runContext, requestContext)
  }

  private fun executeRequest(
    runContext: RunContext,
    requestContext: RequestContext
  ) {
    runContext.requestExecutionScope.launch {
      lateInitialize()
      val execution = runContext.tryExecuteRequest(requestContext)
      val error = execution.unwrapError()
      if (error != null) {
        // Rethrowing inside the coroutine sends the exception to the scope's handling, and the
        // listener gets no onErrorResponse for it.
        if (error is RuntimeExceptionWithAttachments) {
          // expose platform exception as is
          throw error
        }
        // Listener error callbacks are switched to the EDT.
        withContext(Dispatchers.EDT) {
          runContext.listener.onErrorResponse(error)
        }
      }
      // When unwrap gives no request and response pair, the coroutine ends after any error has
      // been reported.
      val (request, response) = execution.unwrap() ?: return@launch
      // Only the coroutine name changes here, not the dispatcher, so processResponse runs on the
      // request scope's dispatcher rather than the EDT.
      withContext(CoroutineName("Processing response")) {
        runContext.listener.processResponse(request, response)
      }
    }
  }


  /**
   * Everything should be done in response processing
   */
  @Suppress("UNUSED_PARAMETER")
  @Deprecated("Everything should be done in response processing")
  protected open fun addToHistory(project: Project, request: CommonClientRequest, response: CommonClientResponse?) {
  }
}
