/*
 * Fills a request builder with an OAuth2 password grant token request: a form-urlencoded POST to
 * tokenUrl. Depending on clientAuthMethod, the client credentials go into the body or into a Basic
 * auth header. Client fields come from authInfo, while scope comes from authInfoInlined.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientRequestBuilder
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.http.request.authentication.formUrlencodedBody
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config

internal class PasswordAuthRequestConfigurer(
  private val tokenUrl: String,
  private val authInfo: OAuth2Config,
  private val usernamePasswordInfo: GrantType.UsernamePassword,
  private val authInfoInlined: OAuth2Config
) : (RestClientRequestBuilder) -> Unit {
  override fun invoke(builder: RestClientRequestBuilder) {
    builder.withMethod("POST")

    // Fields keep insertion order. With IN_BODY and scope "read", the body holds client_id,
    // client_secret, username, password, scope and grant_type; with BASIC it starts at username.
    val data = buildList {
      if (authInfo.clientAuthMethod != ClientAuthentication.BASIC) {
        add("client_id" to authInfo.clientId)
      }

      if (authInfo.clientAuthMethod == ClientAuthentication.IN_BODY) {
        // Throws NullPointerException when IN_BODY is chosen but clientSecret is null.
        add("client_secret" to authInfo.clientSecret!!)
      }

      add("username" to usernamePasswordInfo.username)
      add("password" to usernamePasswordInfo.password)

      authInfoInlined.scope?.let { add("scope" to it) }
      add("grant_type" to "password")
    }

    builder.withTextToSend(formUrlencodedBody(data))
    builder.withHeader("Content-Type", "application/x-www-form-urlencoded")
    builder.withUrl(tokenUrl)

    // Only BASIC adds auth data, again requiring a non-null clientSecret. Any method other than
    // BASIC or IN_BODY sends client_id in the body and no secret at all.
    when (authInfo.clientAuthMethod) {
      ClientAuthentication.BASIC -> {
        builder.withAuthData(HttpClientAuthData(
          HttpRequestAuthScope("Basic"),
          HttpRequestAuthCredentials.UsernamePassword(authInfo.clientId, authInfo.clientSecret!!)
        ))
      }
      else -> {}
    }
  }
}
