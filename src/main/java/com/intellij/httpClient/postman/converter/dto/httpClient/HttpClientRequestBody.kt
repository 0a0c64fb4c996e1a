package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * A request body as written to the .http file, with the Content-Type it needs (if any).
 */
data class HttpClientRequestBody(val contentTypeHeader: HttpHeader?, val rawBody: String)
