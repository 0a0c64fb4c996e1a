/*
 * Fills in a request builder for the client-credentials token request: a POST of form-encoded
 * parameters to the token URL with grant_type set to client_credentials. It only configures the
 * builder and leaves sending to whoever supplies it. Client authentication follows the same rule
 * as the authorization-code exchange, choosing between body parameters and a Basic auth header.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientRequestBuilder
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.http.request.authentication.formUrlencodedBody
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config

internal class HttpClientOAuth2HandlerClientCredentialsFlowInlinedAcquireTokenFromEndpointClosure1x1x1(
  private val tokenUrl: String,
  private val authInfo: OAuth2Config,
  private val scopeConfig: OAuth2Config,
) : (RestClientRequestBuilder) -> Unit {
  override fun invoke(executeRequestBuilder: RestClientRequestBuilder) {
    executeRequestBuilder.withMethod("POST")
    val bodyParams = mutableListOf<Pair<String, String>>()
    if (authInfo.clientAuthMethod != ClientAuthentication.BASIC) {
      bodyParams.add("client_id" to authInfo.clientId)
    }
    if (authInfo.clientAuthMethod == ClientAuthentication.IN_BODY) {
      bodyParams.add("client_secret" to authInfo.clientSecret!!)
    }
    bodyParams.add("grant_type" to "client_credentials")
    // The scope value is read from scopeConfig rather than authInfo, and the parameter is omitted
    // when that config has no scope.
    scopeConfig.scope?.also { scopeStr ->
      bodyParams.add("scope" to scopeStr)
    }
    executeRequestBuilder.withTextToSend(formUrlencodedBody(bodyParams))
    executeRequestBuilder.withHeader("Content-Type", "application/x-www-form-urlencoded")
    executeRequestBuilder.withUrl(this.tokenUrl)

    // with BASIC client authentication the client credentials go into the auth header instead of the body
    when (this.authInfo.clientAuthMethod) {
      // For BASIC, clientId and clientSecret become the Basic credentials; a null clientSecret
      // makes the !! throw before any request is sent.
      ClientAuthentication.BASIC -> {
        executeRequestBuilder.withAuthData(
          HttpClientAuthData(
            HttpRequestAuthScope("Basic"),
            HttpRequestAuthCredentials.UsernamePassword(
              this.authInfo.clientId,
              this.authInfo.clientSecret!!,
            ),
          )
        )
      }
      else -> {}
    }
  }
}
