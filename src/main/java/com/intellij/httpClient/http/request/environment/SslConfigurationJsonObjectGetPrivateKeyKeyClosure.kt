/*
 * Pairs a private key read from the string form of clientCertificateKey with the string's parent
 * element, for error positions.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.ssl.SslCertificatePrivateKey
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue

internal class SslConfigurationJsonObjectGetPrivateKeyKeyClosure(
  private val value: JsonValue,
) : (SslCertificatePrivateKey) -> PsiData<SslCertificatePrivateKey> {
  override fun invoke(privateKey: SslCertificatePrivateKey): PsiData<SslCertificatePrivateKey> {
    // Throws ClassCastException if the value is an object rather than a string literal.
    return PsiData(privateKey, (value as JsonStringLiteral).parent)
  }
}
