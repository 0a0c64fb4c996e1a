/*
 * Builds a certificate from an already resolved path once a format is chosen.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.ssl.CertificateFormat
import com.intellij.httpClient.execution.ssl.SslCertificate
import java.nio.file.Path

internal class SslConfigurationJsonObjectTryFullCertificateClosure4(
  private val path: PsiData<Path>,
) : (CertificateFormat) -> SslCertificate {
  /**
   * Only the path's data is used; its element is dropped, so the certificate carries no position.
   */
  override fun invoke(format: CertificateFormat): SslCertificate = SslCertificate(path.data, format)
}
