package com.intellij.httpClient.http.request.run

/**
 * A failed test of a handler script: its message and, when known, where in the script it failed.
 */
class HttpClientAssertionException @JvmOverloads constructor(
  message: String,
  val locationHint: String? = null,
  cause: Throwable? = null,
) : Exception(message, cause)
