package com.intellij.httpClient.http.request.cookies

/**
 * The cookie file cannot be read or written.
 */
class CookieStorageInvalidFileException(message: String, cause: Throwable? = null) : Exception(message, cause)
