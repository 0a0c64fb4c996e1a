package com.intellij.httpClient.postman.converter.auth.digest

/**
 * One attribute of a Postman digest auth; a value written as `{{name}}` is read from the environment
 * at run time, and [key] names the script constant that holds it.
 */
data class HeaderAttribute(val key: String, val value: String) {
  val valueName: String
    get() = value.removePrefix("{{").removeSuffix("}}").trim()

  fun isFromEnv(): Boolean = value.startsWith("{{") && value.endsWith("}}")
}

/**
 * The attributes of a Postman digest auth that go into the digest response.
 */
data class HeaderAttributes(
  val username: HeaderAttribute,
  val realm: HeaderAttribute,
  val password: HeaderAttribute,
  val nonce: HeaderAttribute,
  val nonceCount: HeaderAttribute,
  val clientNonce: HeaderAttribute,
  val qop: HeaderAttribute,
  val method: HeaderAttribute,
  val digestURI: HeaderAttribute,
)

enum class AlgorithmType { MD5, MD5_SESS, SHA256, SHA256_SESS }

enum class QopType { AUTH, AUTH_INT, NONE }

/**
 * An unknown qop, or one read from the environment, counts as none.
 */
fun toQopType(qop: HeaderAttribute): QopType = when (qop.value) {
  "auth" -> QopType.AUTH
  "auth-int" -> QopType.AUTH_INT
  else -> QopType.NONE
}
