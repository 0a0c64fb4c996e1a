package com.intellij.httpClient.execution.ssl

/**
 * Tells where in its source an SSL configuration part was declared, so read errors can point at it.
 */
interface SslConfigurationContext {
  fun getErrorMessage(error: SslErrorDescriptor, description: String): String
}
