/*
 * Gives a private key format's enum constant name as a character sequence.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.ssl.PrivateKeyFormat

internal object SslConfigurationJsonObjectTryFullPrivateKeyClosure3x1 : (PrivateKeyFormat) -> CharSequence {
  override fun invoke(format: PrivateKeyFormat): CharSequence = format.name
}
