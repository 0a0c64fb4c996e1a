package com.intellij.httpClient.postman.converter.auth.digest

import java.security.MessageDigest

/**
 * A digest value computed at conversion time (null when an input is only known at run time) and the
 * script code that computes it when the request runs.
 */
data class CryptoResult(val calculationResult: String?, val scriptCode: String)

/**
 * Computes the digest auth values (RFC 2617) from literal attributes; any attribute read from the
 * environment makes the result null.
 */
class DigestCalculator(private val messageDigest: MessageDigest) {
  fun calculateHA1(
    username: HeaderAttribute,
    realm: HeaderAttribute,
    password: HeaderAttribute,
    session: Boolean = false,
    nonce: HeaderAttribute? = null,
    clientNonce: HeaderAttribute? = null,
  ): String? {
    val ha1 = hash(username.known(), realm.known(), password.known())
    return if (session) hash(ha1, nonce?.known(), clientNonce?.known()) else ha1
  }

  /**
   * With a [body] (qop auth-int) the hash of the body is the third part.
   */
  fun calculateHA2(method: HeaderAttribute, uri: HeaderAttribute, body: String? = null): String? =
    if (body == null) hash(method.known(), uri.known()) else hash(method.known(), uri.known(), hash(body))

  /**
   * Without a [nonceCount] the response is the one of a digest without qop.
   */
  fun calculateResponse(
    ha1: String?,
    ha2: String?,
    nonce: HeaderAttribute,
    nonceCount: HeaderAttribute? = null,
    clientNonce: HeaderAttribute? = null,
    qop: HeaderAttribute? = null,
  ): String? =
    if (nonceCount == null) hash(ha1, nonce.known(), ha2)
    else hash(ha1, nonce.known(), nonceCount.known(), clientNonce?.known(), qop?.known(), ha2)

  private fun HeaderAttribute.known(): String? = if (isFromEnv()) null else value

  private fun hash(vararg parts: String?): String? {
    if (parts.any { it == null }) return null
    return messageDigest.digest(parts.joinToString(":").toByteArray()).toHex()
  }
}
