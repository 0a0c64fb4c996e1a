package com.intellij.httpClient.http.request.run.rhino

/**
 * What the stdlib's `console` writes to.
 */
internal class HttpClientHandlerLogSupport(private val stdout: (String) -> Unit, private val stderr: (String) -> Unit) {
  fun log(text: String) {
    stdout(text)
  }

  fun error(text: String) {
    stderr(text)
  }
}
