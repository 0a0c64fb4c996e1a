package com.intellij.httpClient.http.request.run.rhino

/**
 * The stdlib's log output: the handler's standard output.
 */
internal class HttpClientRhinoHandlerInitStdLibClosure2(private val handler: HttpClientRhinoHandler) : (String) -> Unit {
  override fun invoke(text: String) {
    handler.printStdout(text)
  }
}
