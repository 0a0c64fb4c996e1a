/*
 * Turns an exception raised while printing a response into console error output: cancellations
 * print a localized interrupted message, IO failures print their own message, and any other
 * exception is rethrown.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.progress.ProcessCanceledException

import java.io.IOException
import java.util.concurrent.CancellationException

internal class HandleResponsePrintingException(
  private val e: Exception,
  private val printer: HttpClientMessagePrinter,
) {

  fun run() {
    when (e) {
      is ProcessCanceledException, is CancellationException -> printer.print(
        RestClientBundle.message("rest.client.request.response.printing.interrupted.error"),
        ConsoleViewContentType.ERROR_OUTPUT,
      )

      is IOException -> printer.print(e.localizedMessage, ConsoleViewContentType.ERROR_OUTPUT)
      else -> throw e
    }
  }
}
