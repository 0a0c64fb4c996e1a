/*
 * Tests reading client certificates and keys into an SSL configuration. A freshly generated RSA
 * key pair and a self-signed certificate are written to temporary files as PEM, as a separate
 * encrypted key, or as a PKCS#12 store. `configure` creates a configuration and resolves it to a
 * configured state or an error, and the tests inspect the result. The error text comes from
 * `context`, so failures can be matched by their descriptor prefix. Format guessing from file
 * extensions is checked as well.
 */
package com.intellij.httpClient.execution.ssl

import kotlinx.coroutines.runBlocking
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.openssl.jcajce.JcaPEMWriter
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.StringWriter
import java.math.BigInteger
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.Date
import kotlin.io.path.writeText

class SslConfigurationTest {
  /**
   * JUnit injects a new temporary directory for each test.
   */
  @TempDir
  lateinit var dir: Path

  private val context = object : SslConfigurationContext {
    // Messages start with the descriptor's name and a colon, such as `KEY: ...` or `CERTIFICATE:
    // ...`, which the tests match on.
    override fun getErrorMessage(error: SslErrorDescriptor, description: String): String = "$error: $description"
  }

  /**
   * Generated per test instance; the certificate below is made for this same key.
   */
  private val keyPair: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

  /**
   * The certificate is self-signed: the subject and issuer are the same name, the serial is 1, and
   * it is valid from one minute ago to one hour ahead.
   */
  private val certificate: X509Certificate = run {
    val name = X500Name("CN=localhost")
    val now = System.currentTimeMillis()
    val holder = JcaX509v3CertificateBuilder(name, BigInteger.ONE, Date(now - 60_000), Date(now + 3_600_000), name, keyPair.public)
      .build(JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private))
    JcaX509CertificateConverter().getCertificate(holder)
  }

  /**
   * Writes all given objects into one PEM text, in order.
   */
  private fun pem(vararg objects: Any, passphrase: String? = null): String = StringWriter().also { out ->
    JcaPEMWriter(out).use { writer ->
      for (obj in objects) {
        // Only private keys are encrypted, and only when a passphrase is given; certificates are
        // always written in plain.
        if (passphrase != null && obj is java.security.PrivateKey) {
          writer.writeObject(obj, JcePEMEncryptorBuilder("AES-128-CBC").setProvider(BouncyCastleProvider()).build(passphrase.toCharArray()))
        }
        else writer.writeObject(obj)
      }
    }
  }.toString()

  private fun configure(certificate: SslCertificate, key: SslCertificatePrivateKey? = null, passphrase: String? = null): SslConfiguration =
    runBlocking {
      // `create` is expected to return `NotYetConfigured` here, and the cast fails otherwise; the
      // passphrase becomes a provider lambda, or null when absent.
      SslConfiguration.create(certificate, key, false, context, passphrase?.let { { it } }).let { (it as SslConfiguration.NotYetConfigured).toConfigured() }
    }

  // A client certificate with its key, from a PEM file named in the environment, becomes key material.
  @Test
  fun `pem certificate with key is read`() {
    // The certificate and the key share one file.
    val file = dir.resolve("client.pem").apply { writeText(pem(certificate, keyPair.private)) }
    val configured = configure(SslCertificate(file, CertificateFormat.guessFormat(file)!!))
    // `hasClientCertificate` shows that the key was found along with the certificate.
    assertTrue(configured is SslConfiguration.Configured && configured.hasClientCertificate)
  }

  @Test
  fun `key in its own file, encrypted key needs its passphrase`() {
    val certFile = dir.resolve("client.crt").apply { writeText(pem(certificate)) }
    val keyFile = dir.resolve("client.key").apply { writeText(pem(keyPair.private, passphrase = "secret")) }
    // The key format is guessed from the file, and the guess must not be null.
    val key = SslCertificatePrivateKey(keyFile, PrivateKeyFormat.guessFormat(keyFile)!!)

    assertTrue(configure(SslCertificate(certFile, CertificateFormat.PEM), key, "secret") is SslConfiguration.Configured)
    val withoutPassphrase = configure(SslCertificate(certFile, CertificateFormat.PEM), key)
    // Without its passphrase the encrypted key cannot be read, so the result is an `Error` rather
    // than an exception.
    assertTrue(withoutPassphrase is SslConfiguration.Error)
    assertTrue((withoutPassphrase as SslConfiguration.Error).message.startsWith("KEY: "))
  }

  // A PKCS#12 store with a passphrase: the key material the request's SSL context takes is read with it.
  @Test
  fun `p12 store with a passphrase gives its key`() {
    val file = dir.resolve("client.p12")
    KeyStore.getInstance("PKCS12").apply {
      load(null, null)
      // The same passphrase protects the key entry and the store, and `configure` is given it
      // below.
      setKeyEntry("client", keyPair.private, "secret".toCharArray(), arrayOf(certificate))
      Files.newOutputStream(file).use { store(it, "secret".toCharArray()) }
    }
    val configured = configure(SslCertificate(file, CertificateFormat.P12), passphrase = "secret") as SslConfiguration.Configured
    // The test passes if loading the key material and building the context throw nothing.
    MySSLContextBuilder(false).also { configured.loadKeyMaterial(it) }.build()
  }

  @Test
  fun `file without certificate is an error, formats come from extensions`() {
    val keyOnly = dir.resolve("key-only.pem").apply { writeText(pem(keyPair.private)) }
    val error = configure(SslCertificate(keyOnly, CertificateFormat.PEM))
    // A PEM holding only a key fails at the certificate step.
    assertEquals("CERTIFICATE: No certificate found in the file", (error as SslConfiguration.Error).message)

    assertEquals(CertificateFormat.P12, CertificateFormat.guessFormat(Path.of("a.pfx")))
    assertEquals(CertificateFormat.DER, CertificateFormat.guessFormat(Path.of("a.cer")))
    // Uppercase `.PEM` is not recognized, so the extension match is case-sensitive.
    assertNull(CertificateFormat.guessFormat(Path.of("a.PEM")))
  }
}
