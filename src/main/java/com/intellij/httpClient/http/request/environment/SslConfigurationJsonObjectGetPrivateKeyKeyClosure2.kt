/*
 * Pairs a private key read from the object form of clientCertificateKey with the object's parent
 * element.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.ssl.SslCertificatePrivateKey
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonValue

internal class SslConfigurationJsonObjectGetPrivateKeyKeyClosure2(
  private val value: JsonValue,
) : (SslCertificatePrivateKey) -> PsiData<SslCertificatePrivateKey> {
  override fun invoke(privateKey: SslCertificatePrivateKey): PsiData<SslCertificatePrivateKey> {
    // The value must be a JsonObject; a string literal here makes the cast throw.
    return PsiData(privateKey, (value as JsonObject).parent)
  }
}
