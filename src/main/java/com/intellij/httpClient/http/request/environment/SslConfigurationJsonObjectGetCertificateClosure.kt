/*
 * Pairs a certificate read from the object form of clientCertificate with the element holding that
 * object, for error positions.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.ssl.SslCertificate
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonValue

internal class SslConfigurationJsonObjectGetCertificateClosure(private val value: JsonValue) : (SslCertificate) -> PsiData<SslCertificate> {
  /**
   * The cast throws unless the value is a JsonObject.
   */
  override fun invoke(certificate: SslCertificate): PsiData<SslCertificate> = PsiData(certificate, (value as JsonObject).parent)
}
