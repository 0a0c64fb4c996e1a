package com.intellij.httpClient.execution.ssl

import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.Certificate

/**
 * Client key material read from the configured files: either a ready key store (PKCS#12) or the
 * certificate chain and key gathered from PEM/DER files.
 */
internal sealed class SslCertStore {
  abstract fun toKeyStore(): KeyStore

  abstract val password: CharArray

  class Ready(private val keyStore: KeyStore, override val password: CharArray = CharArray(0)) : SslCertStore() {
    override fun toKeyStore(): KeyStore = keyStore
  }

  class Raw : SslCertStore() {
    private var certificate: Certificate? = null
    private val intermediates = mutableListOf<Certificate>()
    private var privateKey: PrivateKey? = null
    override var password: CharArray = CharArray(0)
      private set

    fun addCertificate(certificate: Certificate) {
      this.certificate = certificate
    }

    fun addIntermediates(certificates: List<Certificate>) {
      intermediates.addAll(certificates)
    }

    fun addPrivateKey(key: PrivateKey, passphrase: String?) {
      privateKey = key
      password = (passphrase ?: "").toCharArray()
    }

    val hasPrivateKey: Boolean
      get() = privateKey != null

    /**
     * The leaf certificate goes first in the chain, intermediates after it, in file order.
     */
    override fun toKeyStore(): KeyStore {
      val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
      keyStore.load(null, null)
      val cert = certificate
      val key = privateKey
      if (cert != null && key != null) {
        keyStore.setKeyEntry(CLIENT_ALIAS, key, password, (listOf(cert) + intermediates).toTypedArray())
      }
      else if (cert != null) {
        keyStore.setCertificateEntry(CLIENT_ALIAS, cert)
      }
      return keyStore
    }
  }

  companion object {
    private const val CLIENT_ALIAS = "client"
  }
}
