package com.intellij.httpClient.http.request.run

/**
 * A request cannot be sent as written (bad URL, unreadable file, unknown variable...); the message
 * tells the user why.
 */
class HttpRequestValidationException(message: String) : Exception(message)
