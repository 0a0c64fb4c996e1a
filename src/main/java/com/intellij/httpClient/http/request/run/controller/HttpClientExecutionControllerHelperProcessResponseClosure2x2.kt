/*
 * Runs the response handler for a completed response as a cancellable coroutine step. A fresh
 * progress indicator is registered with the process handler and tied to the coroutine's job
 * through jobToIndicator, so cancelling the job cancels the indicator that the handler receives.
 * The handler writes to the console's response and test printers, and it is told whether the
 * console is a single-response console. An ExecutionException from it becomes a warning balloon,
 * and myOnRequestFinished runs however the handler ends.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.run.HttpRequestNotifications
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsole
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.jobToIndicator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

internal class HttpClientExecutionControllerHelperProcessResponseClosure2x2(
  private val controller: HttpClientExecutionController,
  private val response: CommonClientResponse,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val postProcessorIndicator = EmptyProgressIndicator()
    controller.myProcessHandler!!.setPostProcessorIndicator(postProcessorIndicator)
    // The block runs with the job bound to the indicator, so cancellation reaches the handler
    // through postProcessorIndicator.
    jobToIndicator(scope.coroutineContext.job, postProcessorIndicator) {
      try {
        controller.myResponseHandler.handle(controller.myProject,
                                            response,
                                            controller.myConsole.getResponseHandlerPrinter() as HttpClientOutputPrinter,
                                            controller.myConsole.getResponseHandlerTestPrinter() as HttpClientOutputPrinter,
                                            controller.myConsole is HttpSingleResponseConsole,
                                            postProcessorIndicator)
      }
      catch (e: ExecutionException) {
        // This uses a warning balloon and makes no onErrorResponse call, unlike the request-side
        // failures handled before execution.
        HttpRequestNotifications.showWarningBalloon(controller.myProject,
                                                    HttpClientExecutorBundle.message("rest.client.cannot.execute.response.handler.failed.title"),
                                                    e.message!!)
      }
      finally {
        // Placed in finally, so the finish callback also runs when the handler throws something
        // other than ExecutionException.
        controller.myOnRequestFinished.run()
      }
    }
  }
}
