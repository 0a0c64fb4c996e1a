/*
 * Gives pre-request scripts hashing and HMAC helpers. Each factory call creates a fresh
 * MessageDigest or Mac, so builders never share hashing state. That object is wrapped in a
 * DigestBuildable adapter and handed to a DigestBuilder, which takes input bytes from text, hex or
 * Base64. digest() finalizes the hash into a DigestHolder that encodes it as hex or Base64. The
 * HMAC path adds one step: HmacSupport picks the algorithm, HmacInitializer sets the key, and only
 * then is a DigestBuilder returned, so input can never be fed to an uninitialized Mac.
 */
package com.intellij.httpClient.http.request.run.preScript

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class HttpClientPreScriptCryptoSupport {

  fun hmacSupport() = HmacSupport()

  /**
   * `crypto.hmac` of the scripts, read by the script engine as a bean property.
   */
  val hmac: HmacSupport
    get() = hmacSupport()

  /**
   * MessageDigest.getInstance throws NoSuchAlgorithmException if the runtime lacks the algorithm.
   */
  fun sha1() = DigestBuilder(DigestBuildable.MessageDigestAdapter(MessageDigest.getInstance(SHA_1)))

  fun sha256() = DigestBuilder(DigestBuildable.MessageDigestAdapter(MessageDigest.getInstance(SHA_256)))

  fun sha512() = DigestBuilder(DigestBuildable.MessageDigestAdapter(MessageDigest.getInstance(SHA_512)))

  fun md5() = DigestBuilder(DigestBuildable.MessageDigestAdapter(MessageDigest.getInstance(MD5)))

  fun sha384() = DigestBuilder(DigestBuildable.MessageDigestAdapter(MessageDigest.getInstance(SHA_384)))

  sealed interface DigestBuildable {

    fun update(input: ByteArray)

    fun finish(): ByteArray

    class MessageDigestAdapter(private val messageDigest: MessageDigest) : DigestBuildable {
      override fun update(input: ByteArray) {
        messageDigest.update(input)
      }

      /**
       * MessageDigest.digest() also resets the digest, so later updates start a new hash.
       */
      override fun finish(): ByteArray = messageDigest.digest()
    }

    class MacAdapter(private val mac: Mac) : DigestBuildable {
      override fun update(input: ByteArray) {
        mac.update(input)
      }

      /**
       * doFinal() resets the Mac but keeps its key, so the same builder can compute another HMAC.
       */
      override fun finish(): ByteArray = mac.doFinal()
    }
  }

  class DigestHolder internal constructor(private val digest: ByteArray) {
    @JvmOverloads
    fun toBase64(urlSafe: Boolean = false): String {
      // The URL-safe form drops '=' padding. For example, a 20-byte SHA-1 digest becomes 28
      // characters with one '=' in the standard form, and 27 characters in the URL-safe form.
      val encoder = if (urlSafe) Base64.getUrlEncoder().withoutPadding() else Base64.getEncoder()
      return encoder.encodeToString(this.digest)
    }

    fun toHex(): String = buildString {
      for (byteAsInt in this@DigestHolder.digest.map { it.toInt() }) {
        // `and` and `ushr` are infix calls, evaluated left to right, so this computes the high
        // nibble. For example, byte 0xAB becomes Int -85 (0xFFFFFFAB); masking with 0xF0 gives
        // 0xA0, and shifting gives 0xA, written as 'a'. The low nibble 0xB is written as 'b'. The
        // masks discard the sign extension.
        append(hexDigits[byteAsInt and 0xF0 ushr 4])
        append(hexDigits[byteAsInt and 0x0F])
      }
    }
  }

  class DigestBuilder internal constructor(private val digestBuildable: DigestBuildable) {
    @JvmOverloads
    fun updateWithText(text: String, encoding: String? = null): DigestBuilder {
      val charset = findCharset(encoding)
      digestBuildable.update(text.toByteArray(charset))
      return this
    }

    fun updateWithHex(hexText: String): DigestBuilder {
      digestBuildable.update(hexToBytes(hexText))
      return this
    }

    fun updateWithBase64(base64Text: String, urlEncoded: Boolean = false): DigestBuilder {
      val base64Decoder = if (urlEncoded) Base64.getUrlDecoder() else Base64.getDecoder()
      digestBuildable.update(base64Decoder.decode(base64Text))
      return this
    }

    /**
     * Finishing resets the underlying digest or Mac (see the adapters), so this builder should not
     * be expected to continue the same hash.
     */
    fun digest(): DigestHolder {
      return DigestHolder(digestBuildable.finish())
    }
  }

  class HmacInitializer internal constructor(private val mac: Mac) {
    @JvmOverloads
    fun withTextSecret(text: String, encoding: String? = null): DigestBuilder {
      val charset = findCharset(encoding)
      val bytes = text.toByteArray(charset)
      return withBytesSecret(bytes)
    }

    fun withHexSecret(hex: String): DigestBuilder {
      val data = hexToBytes(hex)
      return withBytesSecret(data)
    }

    fun withBase64Secret(base64Text: String, urlSafe: Boolean): DigestBuilder {
      val base64Decoder = if (urlSafe) Base64.getUrlDecoder() else Base64.getDecoder()
      val bytes = base64Decoder.decode(base64Text)
      return withBytesSecret(bytes)
    }

    /**
     * All three secret formats end here: the key is tagged with the Mac's own algorithm name, and
     * init must run before any update.
     */
    private fun withBytesSecret(bytes: ByteArray): DigestBuilder {
      val secretKeySpec = SecretKeySpec(bytes, mac.algorithm)
      mac.init(secretKeySpec)
      return DigestBuilder(DigestBuildable.MacAdapter(mac))
    }
  }

  class HmacSupport internal constructor() {
    fun sha1(): HmacInitializer {
      return HmacInitializer(Mac.getInstance(HMAC_SHA_1))
    }

    fun sha256(): HmacInitializer {
      return HmacInitializer(Mac.getInstance(HMAC_SHA_256))
    }

    fun sha512(): HmacInitializer {
      return HmacInitializer(Mac.getInstance(HMAC_SHA_512))
    }

    fun sha384(): HmacInitializer {
      return HmacInitializer(Mac.getInstance(HMAC_SHA_384))
    }

    fun md5(): HmacInitializer {
      return HmacInitializer(Mac.getInstance(HMAC_MD5))
    }
  }

  companion object {
    private const val SHA_256 = "SHA-256"
    private const val SHA_512 = "SHA-512"
    private val hexDigits = "0123456789abcdef".toCharArray()

    private const val SHA_1 = "SHA-1"
    private const val SHA_384 = "SHA-384"
    private const val MD5 = "MD5"

    private const val HMAC_SHA_256 = "HmacSHA256"
    private const val HMAC_SHA_512 = "HmacSHA512"
    private const val HMAC_SHA_1 = "HmacSHA1"
    private const val HMAC_SHA_384 = "HmacSHA384"
    private const val HMAC_MD5 = "HmacMD5"

    /**
     * A null encoding falls back to UTF-8. An unknown charset name is rethrown as
     * IllegalArgumentException with a localized message.
     */
    private fun findCharset(encoding: String?): Charset = try {
      encoding?.let { Charset.forName(encoding) }
      ?: Charsets.UTF_8
    } catch (e: UnsupportedCharsetException) {
      throw IllegalArgumentException(HttpClientExecutorBundle.message("http.client.crypto.support.unknown.encoding.error", encoding))
    }

    private fun hexToBytes(hexText: String): ByteArray {
      // Each byte needs exactly two hex digits, so an odd length is rejected before any parsing.
      if (hexText.length % 2 != 0) {
        throw IllegalArgumentException(HttpClientExecutorBundle.message("http.client.crypto.support.hex.length.error", hexText.length))
      }

      val result = ByteArray(hexText.length / 2)
      // Pairs are parsed in base 16, in either letter case. For example, "0aff" gives 0x0A and
      // 0xFF; 0xFF parses as 255 and becomes byte -1. A non-hex pair throws NumberFormatException.
      hexText
        .windowedSequence(2, 2)
        .map { it.toInt(16) }
        .forEachIndexed { index, byteAsInt -> result[index] = byteAsInt.toByte() }
      return result
    }
  }
}
