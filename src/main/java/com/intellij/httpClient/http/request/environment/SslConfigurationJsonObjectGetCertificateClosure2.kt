/*
 * Pairs a certificate given as a plain clientCertificate string with the string's parent element,
 * so errors point at the whole property.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.ssl.SslCertificate
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue

internal class SslConfigurationJsonObjectGetCertificateClosure2(private val value: JsonValue) : (SslCertificate) -> PsiData<SslCertificate> {
  /**
   * The cast throws ClassCastException when the value is not a JsonStringLiteral.
   */
  override fun invoke(certificate: SslCertificate): PsiData<SslCertificate> = PsiData(certificate, (value as JsonStringLiteral).parent)
}
