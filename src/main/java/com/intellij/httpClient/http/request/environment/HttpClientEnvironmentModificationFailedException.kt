package com.intellij.httpClient.http.request.environment

/**
 * An environment file could not be changed (e.g. it is read-only); the message is shown to the user.
 */
class HttpClientEnvironmentModificationFailedException(override val message: String) : Exception(message)
