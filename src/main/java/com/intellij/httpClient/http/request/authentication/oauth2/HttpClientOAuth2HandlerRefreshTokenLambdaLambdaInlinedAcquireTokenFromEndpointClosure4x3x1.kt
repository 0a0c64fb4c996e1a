/*
 * Builds and sends the refresh_token grant request to the token endpoint, then hands the text
 * response back for refreshToken to parse. The request runs on Dispatchers.IO in a child scope of
 * the caller's coroutine scope and is logged through the scope that carries the secrets. The child
 * scope is cancelled once the body has been checked.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.executeRequest
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.authentication.formUrlencodedBody
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.openapi.diagnostic.debug
import com.intellij.util.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

internal class HttpClientOAuth2HandlerRefreshTokenLambdaLambdaInlinedAcquireTokenFromEndpointClosure4x3x1(
  private val withSecrets: LoggingScope,
  private val tokenUrl: String,
  private val authInfo: OAuth2Config,
  private val storedAuthInfo: HttpClientStoredAuthInfo.OAuth2,
  private val authConfig: OAuth2Config
) : suspend (CoroutineScope) -> Triple<CommonClientResponseBody.Text, String, Int> {
  override suspend fun invoke(coroutineScope: CoroutineScope): Triple<CommonClientResponseBody.Text, String, Int> {
    // The request runs in its own child scope, cancelled once the response has been read
    val scope = coroutineScope.childScope()
    val response = withContext(Dispatchers.IO) {
      executeRequest(scope) {
        withMethod("POST")
        withTextToSend(formUrlencodedBody(buildList {
          // The client auth method decides where credentials go. Example: BASIC sends no client_id
          // in the body and uses a Basic header with client id and secret; IN_BODY sends client_id
          // and client_secret; NONE sends only client_id.
          if (authInfo.clientAuthMethod != ClientAuthentication.BASIC) {
            add("client_id" to authInfo.clientId)
          }

          if (authInfo.clientAuthMethod == ClientAuthentication.IN_BODY) {
            // IN_BODY requires a client secret; !! throws NullPointerException when it is null.
            add("client_secret" to authInfo.clientSecret!!)
          }

          add("grant_type" to "refresh_token")
          // A stored refresh token is required, which refreshToken has already asserted non-null.
          add("refresh_token" to storedAuthInfo.refreshToken!!)
          // Scope is sent only when configured; for example, scope read adds scope=read.
          authConfig.scope?.let {
            add("scope" to it)
          }
        }))
        withHeader("Content-Type", "application/x-www-form-urlencoded")
        withUrl(tokenUrl)
        // Basic credentials also require a client secret, and !! throws if it is null.
        authInfo.clientAuthMethod.takeIf { it == ClientAuthentication.BASIC }?.let {
          withAuthData(
            HttpClientAuthData(
              HttpRequestAuthScope("Basic"),
              HttpRequestAuthCredentials.UsernamePassword(authInfo.clientId, authInfo.clientSecret!!)
            )
          )
        }
      }.let { (request, response) ->
        withSecrets.log(AuthFlowLogEntry.Request.RequestSent(request))
        // Before this debug line, the sent request is logged through withSecrets, which carries
        // the refresh token and any client secret; the debug line renders it through
        // HttpRequestPsiConverter.
        HttpClientOAuth2Handler.LOG.debug { "Send token request:\n${HttpRequestPsiConverter.toPsiHttpRequest(request)}" }
        response
      }
    }
    val responseBody = response.body
    try {
      // Only text bodies can be parsed; anything else throws UnsupportedResponseTypeException,
      // which refreshToken turns into an error result.
      if (responseBody !is CommonClientResponseBody.Text) {
        HttpClientOAuth2Handler.LOG.warn("Unexpected response. ${responseBody::class.java}, ${response.contentType.mimeType}")
        throw HttpClientOAuth2Handler.UnsupportedResponseTypeException(response.contentType.mimeType)
      }
      return Triple(responseBody, response.contentType.mimeType, response.statusLine.statusCode)
    }
    finally {
      // Runs both on the return and on the throw above.
      scope.cancel()
    }
  }
}
