package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * A header of a request written to the .http file; a disabled header is written commented out.
 * A header whose value a script works out brings that script along.
 */
data class HttpHeader(
  val key: String,
  val value: String,
  val disabled: Boolean = false,
  val calculationPreScript: HttpScript? = null,
)

typealias HttpClientHeader = HttpHeader
