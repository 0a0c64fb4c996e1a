/*
 * Builds a private key from an already resolved path once a key format is chosen.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.ssl.PrivateKeyFormat
import com.intellij.httpClient.execution.ssl.SslCertificatePrivateKey
import java.nio.file.Path

internal class SslConfigurationJsonObjectTryFullPrivateKeyClosure4(
  private val path: PsiData<Path>,
) : (PrivateKeyFormat) -> SslCertificatePrivateKey {
  override fun invoke(format: PrivateKeyFormat): SslCertificatePrivateKey {
    // Only path.data is used; the element stays in the PsiData the caller holds, not in the key.
    return SslCertificatePrivateKey(path.data, format)
  }
}
