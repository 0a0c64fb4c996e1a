/*
 * Maps an authentication flow error to its description text. It holds no state, so it is a
 * singleton.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.httpClient.http.request.authentication.AuthFlowError

internal object HttpClientExecutionControllerHelperExecuteRequestErrorsPresentationClosure1x1x1x1 : (AuthFlowError) -> CharSequence {
  override fun invoke(it: AuthFlowError): CharSequence = it.description
}
