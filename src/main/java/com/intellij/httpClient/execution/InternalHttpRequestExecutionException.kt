package com.intellij.httpClient.execution

/**
 * Sending [request] through [executeRequest] failed; the cause tells why.
 */
class InternalHttpRequestExecutionException(val request: RestClientRequest, cause: Throwable) : Exception(cause.message, cause)
