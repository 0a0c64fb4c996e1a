/*
 * Prints the part of a successful response that follows its header: an optional newline, then the
 * response file path, the status and the cookie storage, in that order, all through the same
 * printer. The coroutine scope given to invoke is not used.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

internal class HttpSucceedResponsePresentationPrintClosure1x2(
  private val needsEnterAfterHeader: Boolean,
  private val printer: HttpClientMessagePrinter,
  private val presentation: HttpSucceedResponsePresentation,
  private val pathToResponse: HttpRequestResponseFileResult,
  private val project: Project
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // The newline is printed only when the flag is set; otherwise the path follows the earlier
    // output directly.
    if (needsEnterAfterHeader) {
      printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
    presentation.printResponseFilePath(printer, pathToResponse)
    presentation.printStatus(printer)
    presentation.printCookieStorage(project, printer)
  }
}
