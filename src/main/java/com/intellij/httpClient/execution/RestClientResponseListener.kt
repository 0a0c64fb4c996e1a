package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.psi.SmartPsiElementPointer
import org.apache.http.cookie.Cookie

/**
 * Hears how a run of a request goes: its start, its response or its failure.
 */
interface RestClientResponseListener {
  fun onStart() {
  }

  suspend fun processResponse(request: CommonClientRequest, response: CommonClientResponse)

  fun onErrorResponse(throwable: Throwable?)

  fun onErrorResponse(response: String)

  fun onSetCookies(cookies: Collection<Cookie>) {
  }
}
