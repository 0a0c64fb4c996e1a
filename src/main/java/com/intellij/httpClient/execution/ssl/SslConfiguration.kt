package com.intellij.httpClient.execution.ssl

import org.apache.http.ssl.SSLContextBuilder

/**
 * The SSL settings of an environment: client certificate, key and whether the server certificate
 * is checked. Files are read only right before sending ([NotYetConfigured.toConfigured]), since a
 * passphrase may have to be asked for then.
 */
sealed class SslConfiguration {

  /**
   * The configuration could not be read; requests using it fail with [message].
   */
  class Error(val message: String) : SslConfiguration()

  class NotYetConfigured internal constructor(
    internal val certificate: SslCertificate?,
    internal val privateKey: SslCertificatePrivateKey?,
    val isInsecure: Boolean,
    private val context: SslConfigurationContext,
    private val passphraseProvider: (suspend () -> String?)?,
  ) : SslConfiguration() {

    suspend fun toConfigured(): SslConfiguration {
      val passphrase = passphraseProvider?.invoke()
      return try {
        Configured(readCertStore(passphrase), isInsecure)
      }
      catch (e: HttpRequestSslConfigurationException) {
        Error(e.message ?: "")
      }
    }

    @Throws(HttpRequestSslConfigurationException::class)
    internal fun readCertStore(passphrase: String?): SslCertStore? {
      val certificate = certificate ?: return null
      val store = certificate.format.readToStore(certificate.path, context, passphrase)
      // A key kept in its own file joins the certificate read above.
      if (privateKey != null && store is SslCertStore.Raw) {
        store.addPrivateKey(privateKey.format.readKey(privateKey.path, context, passphrase), passphrase)
      }
      return store
    }
  }

  class Configured internal constructor(
    private val certStore: SslCertStore?,
    val isInsecure: Boolean,
  ) : SslConfiguration() {

    val hasClientCertificate: Boolean
      get() = certStore != null

    /**
     * Adds the client key material (if any) to an SSL context being built.
     */
    fun loadKeyMaterial(builder: SSLContextBuilder) {
      if (certStore != null) {
        builder.loadKeyMaterial(certStore.toKeyStore(), certStore.password)
      }
    }
  }

  companion object {
    @JvmStatic
    internal fun create(
      certificate: SslCertificate?,
      privateKey: SslCertificatePrivateKey?,
      isInsecure: Boolean,
      context: SslConfigurationContext,
      passphraseProvider: (suspend () -> String?)?,
    ): SslConfiguration = NotYetConfigured(certificate, privateKey, isInsecure, context, passphraseProvider)
  }
}
