package com.intellij.httpClient.postman.converter.auth

import com.intellij.httpClient.postman.converter.auth.digest.AlgorithmType
import com.intellij.httpClient.postman.converter.auth.digest.HeaderAttribute
import com.intellij.httpClient.postman.converter.auth.digest.HeaderAttributes
import com.intellij.httpClient.postman.converter.auth.digest.buildPreScript
import com.intellij.httpClient.postman.converter.auth.oauth2.Oauth2AuthProvider
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpAuthEnv
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpHeader
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpUrl
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuth
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuthType

/**
 * Turns the auth settings of Postman requests into headers or query parameters of the .http file,
 * and collects the auth configurations they need for the environment file. One instance serves one
 * conversion.
 */
class PostmanAuthProvider {
  private val oauth2AuthProvider = Oauth2AuthProvider()
  private val authEnvironments = mutableListOf<HttpAuthEnv>()

  /**
   * Null for no auth and for kinds the HTTP client cannot express (the request is then written
   * without auth).
   */
  fun getAuth(auth: PostmanAuth, httpMethod: String, url: HttpUrl): HttpClientAuth? {
    val result = when (auth.type) {
      PostmanAuthType.basic -> auth.basic?.let { attributes ->
        val user = attributes.findValue("username") ?: return null
        HttpClientAuth.HeaderAuth(generateAuthHeader("Basic $user ${attributes.findValue("password").orEmpty()}"))
      }
      PostmanAuthType.bearer -> auth.bearer?.findValue("token")?.let { HttpClientAuth.HeaderAuth(generateAuthHeader("Bearer $it")) }
      PostmanAuthType.apikey -> auth.apikey?.let { attributes ->
        val key = attributes.findValue("key") ?: return null
        val value = attributes.findValue("value").orEmpty()
        if (attributes.findValue("in") == "query") HttpClientAuth.QueryParamAuth(value, key)
        else HttpClientAuth.HeaderAuth(HttpHeader(key, value))
      }
      PostmanAuthType.oauth2 -> auth.oauth2?.let { oauth2AuthProvider.getOauth2Header(it) }
      // the header takes the response that its pre-request script works out into the request variable "response"
      PostmanAuthType.digest -> auth.digest?.let { attributes ->
        fun attribute(key: String) = HeaderAttribute(key, attributes.findValue(key).orEmpty())
        val uri = url.toString().replaceFirst(Regex("^([\\w+.-]+://)?[^/?]*"), "").ifEmpty { "/" }
        val digest = HeaderAttributes(attribute("username"), attribute("realm"), attribute("password"), attribute("nonce"), attribute("nonceCount"),
                                      attribute("clientNonce"), attribute("qop"), HeaderAttribute("method", httpMethod), HeaderAttribute("uri", uri))
        val algorithm = attributes.findValue("algorithm") ?: "MD5"
        val qop = if (digest.qop.value.isEmpty()) "" else ", qop=${digest.qop.value}, nc=${digest.nonceCount.value}, cnonce=\"${digest.clientNonce.value}\""
        val opaque = attributes.findValue("opaque")?.let { ", opaque=\"$it\"" }.orEmpty()
        val header = generateAuthHeader("Digest username=\"${digest.username.value}\", realm=\"${digest.realm.value}\", nonce=\"${digest.nonce.value}\", " +
                                        "uri=\"$uri\", algorithm=$algorithm$qop, response=\"{{response}}\"$opaque")
        val type = AlgorithmType.entries.find { it.name == algorithm.uppercase().replace("-", "").replace("SESS", "_SESS") } ?: AlgorithmType.MD5
        HttpClientAuth.HeaderAuth(header.copy(calculationPreScript = buildPreScript(digest, type)))
      }
      else -> null
    }
    // equal settings give one configuration, shared by the requests using them
    result?.environment?.let { environment -> if (environment !in authEnvironments) authEnvironments.add(environment) }
    return result
  }

  fun getAuthEnv(): List<HttpAuthEnv> = authEnvironments
}
