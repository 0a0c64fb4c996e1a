/*
 * Prints a redirections section before the headers when the response carries a non-empty
 * RedirectionPath. It writes a header line ending in an inline button built by addTagInlayButton
 * with the "@no-redirect" tag, then one "-> " line per path entry, then a blank line.
 */
package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.execution.ui.ConsoleViewContentType.SYSTEM_OUTPUT
import com.intellij.httpClient.execution.HttpClientResponseProperty
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpResponseCustomPresentation
import com.intellij.psi.SmartPsiElementPointer

internal class HttpResponseRedirectsPresentation : HttpResponseCustomPresentation {
  override val order = HttpResponseCustomPresentation.Order.BEFORE_HEADER

  override fun print(
    response: CommonClientResponse, requestPointer: SmartPsiElementPointer<HttpRequest>, printer: HttpClientMessagePrinter
  ) {
    // A null or empty path returns before anything is printed.
    val redirects = response[HttpClientResponseProperty.RedirectionPath]?.takeIf { it.isNotEmpty() } ?: return

    printer.print(RestClientBundle.message("http.request.redirections.header") + ":", SYSTEM_OUTPUT)
    // Added after the colon and before the newline, so the button sits on the header line.
    printer.addInlineElementOnCurrentPosition(0) {
      addTagInlayButton(it,
                        requestPointer,
                        "@no-redirect",
                        RestClientBundle.message("http.request.redirections.disable.button.error.hint"))
    }
    printer.print("\n", SYSTEM_OUTPUT)
    redirects.forEach {
      printer.print("-> $it", SYSTEM_OUTPUT)
      printer.print("\n", SYSTEM_OUTPUT)
    }
    // For entries a and b the output is "header:\n-> a\n-> b\n\n"; this last newline leaves a
    // blank line before the next section.
    printer.print("\n", SYSTEM_OUTPUT)
  }
}
