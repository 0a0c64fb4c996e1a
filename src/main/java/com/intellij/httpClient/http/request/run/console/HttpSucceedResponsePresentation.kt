/*
 * Prints a received response to a console printer. The header is printed at once. Everything after
 * it is printed in a coroutine on the EDT, which first awaits a binary body and then runs the
 * print closure. Custom presentations from the extension point are inserted at fixed spots: before
 * and after the header, after the file path, and inside the cookie line. Failures during the
 * coroutine go to HandleResponsePrintingException, and the finish callback runs in a finally
 * block.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.common.StructuredPresentableClientResponse
import com.intellij.httpClient.execution.common.StructuredPresentationHeader
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.cookies.HttpRequestCookiesStorage
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.SmartPsiElementPointer
import java.util.function.Predicate
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A response that was received: its header, the file its body was saved to, its status and the
 * cookie line. The body itself is shown by the in-place subclasses.
 */
open class HttpSucceedResponsePresentation(
  protected val response: CommonClientResponse,
  protected val request: SmartPsiElementPointer<HttpRequest>,
  private val withCookieJar: Boolean,
) : HttpResponsePresentation {

  /**
   * Returns right after printing the header and launching the coroutine, so callers must wait for
   * onFinishPrinting rather than for the return.
   */
  override fun print(
    project: Project, printer: HttpClientMessagePrinter, pathToResponse: HttpRequestResponseFileResult?,
    fileType: FileType, isValid: Predicate<in FileType>,
    responseFoldingModelProvider: HttpResponsePresentation.HttpResponseFoldingModelFactory?, onFinishPrinting: Runnable?
  ) {
    printHeader(printer, responseFoldingModelProvider)
    val body = response.body
    // Runs on the EDT with the default modality in the project's coroutine scope.
    HttpClientCoroutinesService.getInstance(project).scope(Dispatchers.EDT + ModalityState.defaultModalityState().asContextElement()).launch {
      try {
        // A binary body is still downloading; the path is printed once it is in the file.
        if (body is CommonClientResponseBody.Binary) {
          // Suspends until the download completes; this may also fill in the execution time.
          awaitForContent(body, printer, response::executionTime)
        }
        // A missing file result becomes NotSaved, so the closure always gets a value. The closure
        // is invoked with the launched coroutine's scope.
        HttpSucceedResponsePresentationPrintClosure1x2(body is CommonClientResponseBody.Binary, printer, this@HttpSucceedResponsePresentation,
                                                       pathToResponse ?: HttpRequestResponseFileResult.NotSaved, project)(this)
      }
      catch (e: Exception) {
        // A coroutine cancellation is also an Exception and lands here as well.
        handleResponsePrintingException(e, printer)
      }
      finally {
        // Sits in finally, so the callback fires after success, after a handled error and after a
        // rethrow alike.
        HttpSucceedResponsePresentationPrintClosure1x3(onFinishPrinting)(this)
      }
    }
  }

  /**
   * Prints the status line and the headers, the headers as a fold region with their summary; the
   * custom pieces go before and after. A blank line ends the header.
   */
  fun printHeader(printer: HttpClientMessagePrinter,
                  responseFoldingModelProvider: HttpResponsePresentation.HttpResponseFoldingModelFactory?,
                  needsEnterAfterHeader: Boolean = false) {
    printCustom(HttpResponseCustomPresentation.Order.BEFORE_HEADER, printer)
    // Uses the structured elements if the response provides them. Otherwise the plain header
    // becomes one element, and an empty header is filtered out, so nothing is printed and no blank
    // line follows.
    val elements = (response as? StructuredPresentableClientResponse)?.structuredPresentationHeader?.elements
                   ?: listOf(StructuredPresentationHeader.Element.JustText(response.presentationHeader)).filter { it.text.isNotEmpty() }
    // Without a factory, the text is still printed but nothing is folded.
    val foldingModel = responseFoldingModelProvider?.createPlainModel()
    // Offsets count only the characters printed by this loop. Text from BEFORE_HEADER
    // presentations is not included.
    var offset = 0
    for (element in elements) {
      // Gives each element exactly one trailing newline: "Host: x" and "Host: x\n" both print as
      // "Host: x\n".
      val text = element.text.removeSuffix("\n") + "\n"
      printer.print(text, ConsoleViewContentType.SYSTEM_OUTPUT)
      // The fold excludes the final newline, and an element that is just "\n" is not folded. For
      // example, "A: 1\nB: 2\n" at offset 0 has length 10 and folds the range 0 to 9 under its
      // summary.
      if (element is StructuredPresentationHeader.Element.Summarized && foldingModel != null && text.length > 1) {
        foldingModel.addFolding(TextRange(offset, offset + text.length - 1), element.summary, HttpResponsePresentation.HEADERS_ID, true)
      }
      // Advances past the newline too, so the next element's range starts on its own line.
      offset += text.length
    }
    printCustom(HttpResponseCustomPresentation.Order.AFTER_HEADER, printer)
    // The blank line separating the header from the body appears only when some header was
    // printed.
    if (elements.isNotEmpty()) printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT)
    if (needsEnterAfterHeader) printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  fun printResponseFilePath(printer: HttpClientMessagePrinter, pathToResponse: HttpRequestResponseFileResult?) {
    // Only an exact file gets a path line. Any other result prints nothing, including the
    // AFTER_FILE_PATH custom text.
    if (pathToResponse !is HttpRequestResponseFileResult.ExactFile) return
    printer.print(RestClientBundle.message("rest.client.request.response.saved.to.file") + "\n", ConsoleViewContentType.SYSTEM_OUTPUT)
    // The path follows "> ", custom text is appended on the same line, and a blank line ends the
    // block.
    printer.print("> " + pathToResponse.fileName, ConsoleViewContentType.SYSTEM_OUTPUT)
    printCustom(HttpResponseCustomPresentation.Order.AFTER_FILE_PATH, printer)
    printer.print("\n\n", ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  fun printStatus(printer: HttpClientMessagePrinter) {
    val footer = response.presentationFooter
    // An empty footer prints nothing, not even a newline.
    if (footer.isNotEmpty()) printer.print(footer + "\n", ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  /**
   * A response that set cookies, for a request that keeps them, tells where they are stored.
   */
  fun printCookieStorage(project: Project, printer: HttpClientMessagePrinter) {
    // Needs both a request that keeps cookies and a RestClientResponse, since only that type is
    // read for headers.
    if (!withCookieJar || response !is RestClientResponse) return
    // Header names are compared ignoring case, so "set-cookie" also counts.
    if (response.allHeaders.none { "Set-Cookie".equals(it.name, ignoreCase = true) }) return
    printer.print("\n" + RestClientBundle.message("rest.client.request.response.cookies.saved") + "\n", ConsoleViewContentType.SYSTEM_OUTPUT)
    printer.print("> " + HttpRequestCookiesStorage.getDefaultCookieFilePath(project), ConsoleViewContentType.SYSTEM_OUTPUT)
    printCustom(HttpResponseCustomPresentation.Order.IN_COOKIE, printer)
    printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  private fun printCustom(order: HttpResponseCustomPresentation.Order, printer: HttpClientMessagePrinter) {
    // Extensions run in their list order, and each gets the response and the request pointer.
    for (presentation in HttpResponseCustomPresentation.EP_NAME.extensionList) {
      if (presentation.order == order) presentation.print(response, request, printer)
    }
  }

  /**
   * Waits until the binary body has been received; its download time stands for the run's time
   * when none was taken.
   */
  protected suspend fun awaitForContent(body: CommonClientResponseBody.Binary, printer: HttpClientMessagePrinter,
                                        executionTime: KMutableProperty0<Long?>): CommonClientResponseBody.Binary.Content {
    val content = body.contentDescriptor.content.await()
    // Only a missing time is replaced; a time that was already measured is kept.
    if (executionTime.get() == null) executionTime.set(content.downloadingTime)
    return content
  }

  /**
   * Cancelled printing and IO errors are reported in the console; anything else is rethrown.
   */
  protected fun handleResponsePrintingException(e: Exception, printer: HttpClientMessagePrinter) {
    HandleResponsePrintingException(e, printer).run()
  }

  companion object {
    /**
     * A static logger shared with subclasses.
     */
    @JvmStatic
    protected val LOG: Logger = Logger.getInstance(HttpSucceedResponsePresentation::class.java)
  }
}
