package com.intellij.httpClient.execution.ssl

/**
 * Which part of an SSL configuration an error message points at.
 */
enum class SslErrorDescriptor { CERTIFICATE, KEY, CONFIGURATION }
