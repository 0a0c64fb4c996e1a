/*
 * Runs after a response result is available. It notifies the post-processor, then records the
 * request in the console's history and in the project's history manager. The history manager gets
 * a file name only when the result is an ExactFile; for any other result kind it gets null.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager
import com.intellij.httpClient.http.request.run.HttpRequestPostProcessor
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult

import kotlinx.coroutines.CoroutineScope

internal class HttpClientExecutionControllerHelperProcessResponseClosure2x1(
  private val processor: HttpRequestPostProcessor,
  private val responseFile: HttpRequestResponseFileResult,
  private val controller: HttpClientExecutionController,
  private val request: CommonClientRequest,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // The post-processor is notified first, before the request is added to either history.
    processor.onResponseExecuted(responseFile)

    // Add request to execution console history
    controller.myConsole.addToHistory(request)

    // Add request to history manager
    HttpRequestHistoryManager
      .getInstance(controller.myProject)
      .addToHistory(request, (responseFile as? HttpRequestResponseFileResult.ExactFile)?.fileName)
  }
}
