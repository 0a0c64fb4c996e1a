/*
 * Turns the key objects a PEMParser may return into a PrivateKeyInfo, decrypting the two encrypted
 * forms with a passphrase.
 */
package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.openssl.PEMEncryptedKeyPair
import org.bouncycastle.openssl.PEMKeyPair
import org.bouncycastle.openssl.bc.BcPEMDecryptorProvider
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder

internal object PemHelper {
  /**
   * CertificateFormat uses this as a filter before calling readKey, so the two methods must accept
   * the same four types.
   */
  fun isKey(pemObject: Any?): Boolean {
    return pemObject is PEMKeyPair 
           || pemObject is PEMEncryptedKeyPair
           || pemObject is PrivateKeyInfo
           || pemObject is PKCS8EncryptedPrivateKeyInfo
  }
  
  fun readKey(pemObject: Any?, passphrase: String?): PrivateKeyInfo {
    val isKey = isKey(pemObject)
    // Kotlin assertions run only when enabled on the JVM; otherwise an unexpected type reaches the
    // else branch and still throws AssertionError.
    assert(isKey)
    return when (pemObject) {
      is PrivateKeyInfo -> pemObject
      is PEMKeyPair -> pemObject.privateKeyInfo
      is PEMEncryptedKeyPair -> pemObject.decryptKeyPair(BcPEMDecryptorProvider(passphrase.asValid())).privateKeyInfo
      is PKCS8EncryptedPrivateKeyInfo -> {
        val provider = JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BouncyCastleProvider()).build(passphrase.asValid())
        pemObject.decryptPrivateKeyInfo(provider)
      }
      else -> throw AssertionError("Cannot be here")
    }
  }

  private fun String?.asValid(): CharArray {
    // error throws IllegalStateException, which CertificateFormat wraps as a certificate read
    // failure.
    if (this == null) error(HttpClientExecutorBundle.message("http.request.ssl.encrypted.key.without.passphrase.error"))
    return this.toCharArray()
  }
}
