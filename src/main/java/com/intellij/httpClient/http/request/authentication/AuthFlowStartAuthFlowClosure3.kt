package com.intellij.httpClient.http.request.authentication

/**
 * A configuration error message becomes the flow's error.
 */
internal object AuthFlowStartAuthFlowClosure3 : (String) -> AuthFlowError {
  override fun invoke(message: String): AuthFlowError = AuthFlowError(message)
}
