/*
 * Reads a client private key from a file in one of two formats and picks the format from the
 * file's extension. Each constant reads inside readOrFail, which turns any failure into an
 * HttpRequestSslConfigurationException carrying the context's message for the key part. The
 * companion doubles as the format-guessing strategy: guessFormat maps an extension to a constant,
 * or to null when none matches, and guessExplanation states those rules.
 */
package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter
import java.io.FileReader
import java.nio.file.Files
import java.nio.file.Path
import java.security.PrivateKey
import kotlin.io.path.extension

internal enum class PrivateKeyFormat {
  PEM {
    override fun readKey(path: Path, context: SslConfigurationContext, passphrase: String?): PrivateKey =
      readOrFail(context) {
        // generateSequence stops at the first null from readObject, the end of the file, so a file
        // with no key reaches the error below.
        PEMParser(FileReader(path.toFile())).use { pemParser ->
          // The first key in the file is used; certificates and other objects are skipped.
          val keyObject = generateSequence { pemParser.readObject() }.firstOrNull { PemHelper.isKey(it) }
                          ?: throw HttpRequestSslConfigurationException(
                            context.getErrorMessage(SslErrorDescriptor.KEY, HttpClientExecutorBundle.message("http.request.ssl.no.key.in.file.error"))
                          )
          // The found object and the passphrase go to PemHelper, and the converter turns its
          // result into a JCA PrivateKey.
          JcaPEMKeyConverter().getPrivateKey(PemHelper.readKey(keyObject, passphrase))
        }
      }
  },

  DER {
    // The passphrase is ignored here, so an encrypted DER key fails and is reported through
    // readOrFail.
    override fun readKey(path: Path, context: SslConfigurationContext, passphrase: String?): PrivateKey =
      readOrFail(context) {
        // An unencrypted PKCS#8 key in binary form.
        JcaPEMKeyConverter().getPrivateKey(PrivateKeyInfo.getInstance(Files.readAllBytes(path)))
      }
  };

  internal abstract fun readKey(path: Path, context: SslConfigurationContext, passphrase: String?): PrivateKey

  companion object : SslFilesFormatGuessStrategy<PrivateKeyFormat> {
    override val guessExplanation = """.pem, .key -> PEM; .der -> DER"""

    @JvmStatic
    override fun guessFormat(path: Path): PrivateKeyFormat? {
      // The comparison is case-sensitive: "client.key.pem" gives "pem" and so PEM, while
      // "client.PEM" gives null.
      return when (path.extension) {
        "pem", "key" -> PEM
        "der" -> DER
        else -> null
      }
    }

    private inline fun readOrFail(context: SslConfigurationContext, read: () -> PrivateKey): PrivateKey =
      try {
        read()
      }
      catch (t: Throwable) {
        // An exception that is already this type is rethrown as is, so the "no key in file"
        // message is not wrapped a second time.
        if (t is HttpRequestSslConfigurationException) throw t else throw HttpRequestSslConfigurationException(
          context.getErrorMessage(SslErrorDescriptor.KEY, HttpClientExecutorBundle.message("http.request.ssl.cannot.read.key.error", t.localizedMessage)),
          t
        )
      }
  }
}
