/*
 * Shows a successful HTTP response with a text body in the console. It prints the headers first.
 * Non-empty content with a non-plain file type is formatted and printed in a coroutine on the EDT;
 * any other content is printed raw right away. After the body it prints the saved-file path, the
 * status and the cookie storage. onFinishPrinting runs once either path has finished.
 */
package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.httpClient.http.request.run.getFormattedFile
import com.intellij.httpClient.http.request.run.getFormattedFileSync
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation
import com.intellij.httpClient.http.request.run.console.HttpSucceedResponsePresentation
import com.intellij.ide.highlighter.HtmlFileType
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.SmartPsiElementPointer
import java.util.function.Predicate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

internal open class HttpInplaceSucceedResponsePresentation(
  response: CommonClientResponse, request: SmartPsiElementPointer<HttpRequest>, withCookieJar: Boolean
) : HttpSucceedResponsePresentation(response, request, withCookieJar) {

  /**
   * Text view of the response body; init throws IllegalStateException if the response body is not
   * Text.
   */
  private val body: CommonClientResponseBody.Text

  init {
    check(response.body is CommonClientResponseBody.Text)
    body = response.body as CommonClientResponseBody.Text
  }

  override fun canBeCopied(): Boolean = true

  /**
   * A preview is offered only when the body's file hint reports an HTML file type.
   */
  override fun previewCanBeOpened(): Boolean = isHtml(body)

  override fun getStringToCopy(project: Project, fileType: FileType?): String? {
    val myResponse = body.content
    // A null or plain-text type, or empty content, returns the raw text without formatting.
    if (fileType != null && fileType !== PlainTextFileType.INSTANCE && myResponse.isNotEmpty()) {
      return getFormattedFileSync(project, fileType, myResponse).text
    }
    return myResponse
  }

  override fun canBeReformatted(): Boolean = true

  override fun print(
    project: Project, printer: HttpClientMessagePrinter, pathToResponse: HttpRequestResponseFileResult?,
    fileType: FileType, isValid: Predicate<in FileType>,
    responseFoldingModelProvider: HttpResponsePresentation.HttpResponseFoldingModelFactory?, onFinishPrinting: Runnable?
  ) {
    val myResponse = body.content

    printHeader(printer, responseFoldingModelProvider)

    // Only non-empty content with a non-plain type takes the asynchronous formatted path;
    // otherwise everything is printed synchronously and onFinishPrinting fires before print
    // returns.
    if (fileType !== PlainTextFileType.INSTANCE && StringUtil.isNotEmpty(myResponse)) {
      // The coroutine runs on the EDT with the default modality, so print returns before the body
      // appears and onFinishPrinting is deferred to the coroutine's end.
      HttpClientCoroutinesService.getInstance(project).scope(Dispatchers.EDT + ModalityState.defaultModalityState().asContextElement())
        .launch {
          printResponse(project, printer, fileType, isValid, responseFoldingModelProvider, pathToResponse)
          onFinishPrinting?.run()
        }
    }
    else {
      printer.print(myResponse, ConsoleViewContentType.NORMAL_OUTPUT)
      // The raw path ends the body with a blank line, while the formatted path adds only one
      // newline.
      printer.print("\n\n", ConsoleViewContentType.SYSTEM_OUTPUT)
      printResponseFilePath(printer, pathToResponse)
      printStatus(printer)
      printCookieStorage(project, printer)
      onFinishPrinting?.run()
    }

  }

  private suspend fun printResponseBody(
    project: Project, printer: HttpClientMessagePrinter, fileType: FileType, isValid: Predicate<in FileType>,
    responseFoldingModelProvider: HttpResponsePresentation.HttpResponseFoldingModelFactory?
  ) {
    val content = body.content
    val file = getFormattedFile(project, fileType, content)
    // Checked after formatting, which suspends: if the active type changed meanwhile, the body is
    // skipped, but printResponse still prints the path, status and cookies.
    if (!isValid.test(fileType)) {
      LOG.info("File formatted as " + fileType.name + " but another type is active")
      return
    }
    val foldingModel = if (responseFoldingModelProvider != null) responseFoldingModelProvider.createFileModel() else null
    // Prints in SPLIT_SIZE chunks, flushing and yielding between them so the EDT isn't held; a
    // 25,000-char text prints as chunks of 10,000, 10,000 and 5,000.
    for (currentText in file.text.chunkedSequence(SPLIT_SIZE)) {
      printer.printAsFileType(currentText, fileType)
      printer.flush()
      yield()
    }
    // Foldings are computed from the formatted file only after all its text has been printed.
    foldingModel?.addFoldingsForFile(file)
  }

  private suspend fun printResponse(
    project: Project, printer: HttpClientMessagePrinter, fileType: FileType, isValid: Predicate<in FileType>,
    responseFoldingModelProvider: HttpResponsePresentation.HttpResponseFoldingModelFactory?,
    pathToResponse: HttpRequestResponseFileResult?
  ) {
    printResponseBody(project, printer, fileType, isValid, responseFoldingModelProvider)
    printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT)
    printResponseFilePath(printer, pathToResponse)
    printStatus(printer)
    printCookieStorage(project, printer)
  }

  companion object {
    private const val SPLIT_SIZE = 10_000

    @JvmStatic
    internal fun isHtml(body: CommonClientResponseBody): Boolean =
      body.fileHint?.fileTypeHint is HtmlFileType
  }
}
