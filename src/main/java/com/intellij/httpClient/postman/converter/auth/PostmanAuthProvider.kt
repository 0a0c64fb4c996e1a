package com.intellij.httpClient.postman.converter.auth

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
      else -> null
    }
    // equal settings give one configuration, shared by the requests using them
    result?.environment?.let { environment -> if (environment !in authEnvironments) authEnvironments.add(environment) }
    return result
  }

  fun getAuthEnv(): List<HttpAuthEnv> = authEnvironments
}
