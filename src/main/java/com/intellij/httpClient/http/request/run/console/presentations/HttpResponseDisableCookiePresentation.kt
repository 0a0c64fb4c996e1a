/*
 * Prints, in the cookie slot of a response's console output, one inline element built by
 * addTagInlayButton from the request pointer, the "@no-cookie-jar" tag text and a localized error
 * hint; the response itself is not read.
 */
package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpResponseCustomPresentation
import com.intellij.psi.SmartPsiElementPointer

internal class HttpResponseDisableCookiePresentation : HttpResponseCustomPresentation {
  override val order: HttpResponseCustomPresentation.Order
    get() = HttpResponseCustomPresentation.Order.IN_COOKIE

  override fun print(
    response: CommonClientResponse, requestPointer: SmartPsiElementPointer<HttpRequest>, printer: HttpClientMessagePrinter
  ) {
    // Offset 0 anchors the element at the printer's current position, and the lambda receives the
    // editor that addTagInlayButton works on.
    printer.addInlineElementOnCurrentPosition(0) {
      addTagInlayButton(it,
                        requestPointer,
                        "@no-cookie-jar",
                        RestClientBundle.message("http.request.disable.cookie.action.error.hint"))
    }
  }
}
