/*
 * Receives the outcome of an HTTP request run and turns it into console output, a stored response
 * file and, when one is set, a response handler run. executeRequest gives the controller's process
 * handler a coroutine scope from the coroutines service and launches the execution closure in it.
 * processResponse and onErrorResponse are listener callbacks. On success the response is shown
 * first, then saved to a file and attached to the process handler, then post-processed on the EDT,
 * and only then is the response handler considered, which the untrusted-environment check can
 * block.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.execution.impl.ConsoleBuffer
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.RestClientResponseImpl
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientExecutionUtil
import com.intellij.httpClient.http.request.run.HttpClientResponseFileManager
import com.intellij.httpClient.http.request.run.HttpRequestNotifications
import com.intellij.httpClient.http.request.run.HttpRequestSaveFileUtil
import com.intellij.httpClient.http.request.run.RestClientResponseErrorHandlerListener
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.isPdf
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.PersistentFSConstants
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.http.cookie.Cookie
import org.intellij.images.fileTypes.impl.ImageFileType
import org.intellij.images.fileTypes.impl.SvgFileType

class HttpClientExecutionControllerHelper @JvmOverloads constructor(
  internal val controller: HttpClientExecutionController,
  private val saveCookies: Boolean = false,
) : RestClientResponseErrorHandlerListener() {
  fun executeRequest(executor: Runnable) {
    // The scope runs on the httpClientTasks dispatcher rather than on the EDT.
    val scope = HttpClientCoroutinesService.getInstance(controller.myProject).scope(Dispatchers.httpClientTasks)
    // The process handler gets the scope before launch, so it holds the scope the request runs in
    // before any work starts. The !! throws if the controller has no process handler yet.
    controller.myProcessHandler!!.setCoroutineScope(scope)
    scope.launch(block = HttpClientExecutionControllerHelperExecuteRequestClosure1x1(controller, this, executor))
  }

  override suspend fun processResponse(request: CommonClientRequest, response: CommonClientResponse) {
    // An interrupted run skips everything below, including myOnRequestFinished.
    if (HttpClientExecutionController.isInterrupted(controller.myProcessHandler!!)) return

    // A null hint makes shouldBeInplace return false unless inplace display is forced or the body
    // is a PDF.
    val fileTypeHint = response.body.fileHint?.fileTypeHint
    controller.myConsole.setResponse(
      controller.myRequestId,
      HttpResponsePresentation.createResponse(response, controller.myRequestPointer, shouldBeInplace(response.body, fileTypeHint), saveCookies),
      fileTypeHint
    )

    // The current time becomes the response file name through convertTimeToFileName.
    val createdDate: Long = System.currentTimeMillis()
    val responseFile = HttpClientResponseFileManager.getInstance(controller.myProject).createResponseFile(request, response,
                                                                                   HttpRequestSaveFileUtil.convertTimeToFileName(
                                                                                     createdDate))
    val processor = HttpClientExecutionController.createProcessor(
      controller.myRequestId, controller.myConsole, controller.myRequestPostProcessor)
    controller.myProcessHandler.setResponse(response)
    controller.myProcessHandler.setConnectionDisposable(response.body.connectionDisposable)
    // The processor runs on the EDT with the saved response file, and this call suspends until it
    // finishes, so the response handler below starts only afterwards.
    withContext(Dispatchers.EDT, HttpClientExecutionControllerHelperProcessResponseClosure2x1(processor, responseFile, controller, request))

    if (controller.myResponseHandler != null) {
      // In an untrusted environment the handler is never run. The user gets a warning balloon plus
      // an error line in the handler printer, if there is one.
      if (!controller.isTrustedEnvironment()) {
        try {
          val title = HttpClientExecutorBundle.message("rest.client.cannot.execute.response.handler.failed.title")
          val message = RestClientBundle.message("rest.client.safe.mode.message")
          HttpRequestNotifications.showWarningBalloon(controller.myProject, title, message)
          controller.myConsole.getResponseHandlerPrinter()?.print(
            """$title
$message""",
            HttpClientOutputPrinter.TextType.ERROR_OUTPUT
          )
        }
        finally {
          // Runs in finally so the request is marked finished even when showing the warning
          // throws.
          controller.myOnRequestFinished.run()
        }
        return
      }

      val commandTitle = RestClientBundle.message("rest.client.request.response.handler.execution")
      // Runs the handler in a coroutine named after the localized command title.
      withContext(CoroutineName(commandTitle), HttpClientExecutionControllerHelperProcessResponseClosure2x2(controller, response))
    }
  }

  /**
   * Decides whether the response is shown inplace. When the controller forces inplace display it
   * always is. Otherwise PDFs, images and SVG always qualify, other binary types never do, and text
   * must be small enough for the console.
   */
  private fun shouldBeInplace(body: CommonClientResponseBody, fileTypeHint: FileType?): Boolean {
    // Forcing inplace display overrides every type and size check below.
    if (controller.myForceShowResponseInplace) return true

    return when {
      body.isPdf() -> true
      fileTypeHint == null -> false
      fileTypeHint is ImageFileType || fileTypeHint is SvgFileType -> true
      fileTypeHint.isBinary -> false

      body is CommonClientResponseBody.Binary -> false
      body is CommonClientResponseBody.Empty -> true
      body is CommonClientResponseBody.TextStream -> true
      body is CommonClientResponseBody.Text -> {
        val response = body.content
        // The 1024 spare is added to the guessed formatted length. For example, a guess of 500000
        // gives 501024, which is below the 1048576 limit without a cycle buffer, so the response
        // is shown inplace. A guess of 1100000 is above it, so it is not.
        val formattedDataLength = HttpClientExecutionUtil.guessFormattedLength(controller.myProject, response,
                                                                               fileTypeHint) + 1024 //just in case add some spare

        if (ConsoleBuffer.useCycleBuffer()) {
          // With a cycle buffer, the text must fit both the buffer size and the maximum
          // intellisense file size.
          formattedDataLength < ConsoleBuffer.getCycleBufferSize() && formattedDataLength < PersistentFSConstants.getMaxIntellisenseFileSize()
        }
        else {
          formattedDataLength < 1024 * 1024 //1mb chars fit almost into the console
        }
      }
      else -> false
    }
  }

  override fun onErrorResponse(response: String) {
    // The console shows the error only if the run was not interrupted. The empty response and the
    // finished callback happen either way.
    if (!HttpClientExecutionController.isInterrupted(controller.myProcessHandler!!)) {
      controller.myConsole.setErrorResponse(controller.myRequestId, HttpResponsePresentation.createErrorResponse(response))
    }
    controller.myProcessHandler.setResponse(RestClientResponseImpl.createEmptyResponse(response))
    controller.myOnRequestFinished.run()
  }

  override fun onSetCookies(cookies: Collection<Cookie>) {
    // Received cookies go to the project's cookie jar.
    HttpClientExecutionController.saveCookiesToJar(controller.myProject, cookies)
  }

  override fun getRequestPointer(): SmartPsiElementPointer<HttpRequest> {
    return controller.myRequestPointer
  }
}
