package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * A saved response of a request, written to its own file next to the .http file.
 */
data class HttpResponse(val name: String, val body: String, val originalUrl: HttpUrl)
