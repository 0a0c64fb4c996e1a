package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.SmartPsiElementPointer

/**
 * A piece printed into a succeeded response at its [order] place: buttons and notes beside the
 * header, the saved file path or the cookie line.
 */
interface HttpResponseCustomPresentation {
  val order: Order

  fun print(response: CommonClientResponse, requestPointer: SmartPsiElementPointer<HttpRequest>, printer: HttpClientMessagePrinter)

  enum class Order { BEFORE_HEADER, AFTER_HEADER, AFTER_FILE_PATH, IN_COOKIE }

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<HttpResponseCustomPresentation> = ExtensionPointName("com.intellij.httpClient.responseCustomPresentation")
  }
}
