package com.intellij.httpClient.http.request

/**
 * Request headers in the order they are written; a name may come more than once.
 */
class HttpRequestHeadersBuilder {
  private val headers = mutableListOf<Pair<String, String>>()

  fun add(header: Pair<String, String>): HttpRequestHeadersBuilder {
    headers.add(header)
    return this
  }

  fun build(): List<Pair<String, String>> = headers.toList()
}
