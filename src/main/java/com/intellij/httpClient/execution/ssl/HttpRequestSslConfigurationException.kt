package com.intellij.httpClient.execution.ssl

/**
 * The SSL configuration of an environment cannot be read or used; the message says which part and
 * why.
 */
class HttpRequestSslConfigurationException @JvmOverloads constructor(message: String, cause: Throwable? = null) : Exception(message, cause)
