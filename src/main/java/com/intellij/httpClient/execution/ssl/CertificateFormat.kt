/*
 * Loads client certificate material from a file into an SslCertStore, with one reading strategy
 * per enum constant: PEM collects every certificate and the first private key from a text bundle,
 * P12 opens a whole PKCS#12 key store, and DER reads one binary X.509 certificate. The companion
 * object picks the constant from the file extension, so callers use guessFormat and then
 * readToStore on its result. Each reader wraps any failure in HttpRequestSslConfigurationException
 * with a context-specific message, but rethrows that exception type unchanged so it is not wrapped
 * twice.
 */
package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.util.containers.headTailOrNull
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter
import java.io.FileInputStream
import java.io.FileReader
import java.io.InputStream
import java.nio.file.Path
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import kotlin.io.path.extension
import kotlin.io.use

internal enum class CertificateFormat {
  PEM {
    override fun readToStore(path: Path, context: SslConfigurationContext, passphrase: String?): SslCertStore =
      try {
        PEMParser(FileReader(path.toFile())).use { pemParser ->
          val sslObjects: Sequence<Any> = generateSequence { pemParser.readObject() }
          val sslObjectsList = sslObjects.mapNotNull { obj ->
            when {
              obj is X509CertificateHolder -> readCertificate(obj.encoded.inputStream())
              // Encrypted keys are decrypted with the passphrase here, and PemHelper fails if an
              // encrypted key arrives with a null passphrase.
              PemHelper.isKey(obj) -> JcaPEMKeyConverter().getPrivateKey(PemHelper.readKey(obj, passphrase))
              else -> null // ignore other types
            }
          }.toList()
          // Only the first key is kept and any further keys are dropped, while certificates keep
          // their order in the file.
          val key = sslObjectsList.filterIsInstance<PrivateKey>().firstOrNull()
          val certificates = sslObjectsList.filterIsInstance<Certificate>()

          SslCertStore.Raw().apply {
            // The first certificate becomes the leaf and the rest become intermediates, e.g. a
            // file holding leaf, CA, root gives cert = leaf and intermediate = [CA, root]; a file
            // with no certificate throws.
            val (cert, intermediate) = certificates.headTailOrNull() ?: throw HttpRequestSslConfigurationException(
              context.getErrorMessage(
                SslErrorDescriptor.CERTIFICATE,
                HttpClientExecutorBundle.message("http.request.ssl.no.cert.in.file.error"),
              )
            )
            addCertificate(cert)
            addIntermediates(intermediate)

            // A key is optional, so a file holding only certificates still yields a store.
            if (key != null) {
              addPrivateKey(key, passphrase)
            }
          }
        }
      } catch (t : Throwable) {
        if (t is HttpRequestSslConfigurationException) throw t else throw HttpRequestSslConfigurationException(
          context.getErrorMessage(SslErrorDescriptor.CERTIFICATE, HttpClientExecutorBundle.message("http.request.ssl.cannot.read.certificate.error", t.localizedMessage)),
          t
        )
      }
  },

  P12 {
    override fun readToStore(path: Path, context: SslConfigurationContext, passphrase: String?): SslCertStore {
      try {
        // The same passphrase opens the key store and is handed to the store along with it.
        return SslCertStore.Ready(KeyStore.getInstance(PKCS_12_STORE).apply {
          FileInputStream(path.toFile()).use {
            load(it, (passphrase ?: "").toCharArray())
          }
        }, (passphrase ?: "").toCharArray())
      } catch (t : Throwable) {
        if (t is HttpRequestSslConfigurationException) throw t else throw HttpRequestSslConfigurationException(
          context.getErrorMessage(SslErrorDescriptor.CERTIFICATE, HttpClientExecutorBundle.message("http.request.ssl.cannot.read.p12.key.store.error", t.localizedMessage)),
          t
        )
      }
    }
  },

  DER {
    override fun readToStore(path: Path, context: SslConfigurationContext, passphrase: String?): SslCertStore =
      try {
        FileInputStream(path.toFile()).use {
          // generateCertificate reads a single certificate, so anything after the first one in the
          // file is ignored.
          val cert = readCertificate(it)
          SslCertStore.Raw().apply {
            addCertificate(cert)
          }
        }
      } catch (t : Throwable) {
        if (t is HttpRequestSslConfigurationException) throw t else throw HttpRequestSslConfigurationException(
          context.getErrorMessage(SslErrorDescriptor.CERTIFICATE, HttpClientExecutorBundle.message("http.request.ssl.cannot.read.certificate.error", t.localizedMessage)),
          t
        )
      }
  };

  internal abstract fun readToStore(path: Path, context: SslConfigurationContext, passphrase: String?): SslCertStore

  companion object : SslFilesFormatGuessStrategy<CertificateFormat> {
    private const val CERTIFICATE_TYPE = "X.509"
    private const val PKCS_12_STORE = "PKCS12"
    /**
     * This text must be kept in step with the mapping in guessFormat.
     */
    override val guessExplanation = """.p12, .pkcs12, .pfx -> P12; .pem, .crt -> PEM; .der, .cer -> DER"""

    @Suppress("NewApi")
    @JvmStatic
    override fun guessFormat(path: Path): CertificateFormat? {
      // The match is case-sensitive on the text after the last dot, so "client.pem" gives PEM but
      // "client.PEM" or an unlisted extension gives null.
      return when (path.extension) {
        "pkcs12", "p12", "pfx" -> CertificateFormat.P12
        "cer", "der" -> CertificateFormat.DER
        "crt", "pem" -> CertificateFormat.PEM
        else -> null
      }
    }

    /**
     * A new X.509 factory is obtained for each call.
     */
    private fun readCertificate(inputStream: InputStream): Certificate {
      return CertificateFactory
        .getInstance(CERTIFICATE_TYPE)
        .generateCertificate(inputStream)
    }
  }
}
