package com.intellij.httpClient.http.request.run.rhino

/**
 * The stdlib's error output: the handler's standard error.
 */
internal class HttpClientRhinoHandlerInitStdLibClosure3(private val handler: HttpClientRhinoHandler) : (String) -> Unit {
  override fun invoke(text: String) {
    handler.printStderr(text)
  }
}
