package com.intellij.httpClient.execution.common

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.psi.SmartPsiElementPointer

/**
 * Turns a request written in a .http file into the request an executor sends, and back into text.
 */
abstract class RequestConverter<T : CommonClientRequest> {
  abstract fun getRequestType(): Class<T>

  @Throws(HttpRequestValidationException::class)
  abstract fun psiToCommonRequest(requestPsiPointer: SmartPsiElementPointer<HttpRequest>, substitutor: HttpRequestVariableSubstitutor): T

  protected abstract fun toExternalFormInner(request: T, fileName: String?): String

  /**
   * The text form of a request of this converter's type, e.g. for the history file.
   */
  fun toExternalForm(request: CommonClientRequest, fileName: String?): String =
    toExternalFormInner(getRequestType().cast(request), fileName)

  /**
   * Last changes right before sending (e.g. reading SSL files); the request as is by default.
   */
  open suspend fun prepareRequestForExecution(request: T): T = request
}
