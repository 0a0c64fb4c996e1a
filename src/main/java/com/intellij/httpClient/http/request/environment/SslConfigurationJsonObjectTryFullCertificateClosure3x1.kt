/*
 * Gives a certificate format's enum constant name as a character sequence.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.ssl.CertificateFormat

internal object SslConfigurationJsonObjectTryFullCertificateClosure3x1 : (CertificateFormat) -> CharSequence {
  override fun invoke(format: CertificateFormat): CharSequence = format.name
}
