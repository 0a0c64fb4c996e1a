package com.intellij.httpClient.http.request.run

/**
 * A request cannot be sent as written (bad URL, unreadable file, unknown variable...); the message
 * tells the user why.
 */
class HttpRequestValidationException(override val message: String) : Exception(message)
