/*
 * Performs the authorization-code token exchange as a suspend function object. It POSTs a
 * form-encoded request to the token URL and returns the raw text body, its MIME type and its HTTP
 * status code for the caller to parse. The request is built, sent and logged on the IO dispatcher
 * inside a child scope of the given coroutine scope. That child scope is cancelled once the
 * response body has been checked, whether or not the body was text. Client credentials go either
 * in the form body or in a Basic auth header, depending on the configured client authentication
 * method.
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
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.util.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

internal class HttpClientOAuth2HandlerAuthorizationCodeFlowInlinedAcquireTokenFromEndpointClosure(
  private val loggingScope: LoggingScope,
  private val tokenUrl: String,
  private val authInfo: OAuth2Config,
  private val authCode: String,
  private val authorizationCodeInfo: GrantType.AuthorizationCode,
) : suspend (CoroutineScope) -> Triple<CommonClientResponseBody.Text, String, Int> {
  override suspend fun invoke(coroutineScope: CoroutineScope): Triple<CommonClientResponseBody.Text, String, Int> {
    // The child scope ties the request to the caller's scope, but lets this method cancel only the
    // request in the finally block without cancelling the caller.
    val responseScope = coroutineScope.childScope()
    val tokenResponse = withContext(Dispatchers.IO) {
      val (request, response) = executeRequest(responseScope) {
        withMethod("POST")
        val bodyParams = mutableListOf<Pair<String, String>>()
        // client_id goes in the body for every method except BASIC; IN_BODY also adds
        // client_secret, which must be non-null or the !! throws.
        if (authInfo.clientAuthMethod != ClientAuthentication.BASIC) {
          bodyParams.add("client_id" to authInfo.clientId)
        }
        if (authInfo.clientAuthMethod == ClientAuthentication.IN_BODY) {
          bodyParams.add("client_secret" to authInfo.clientSecret!!)
        }
        bodyParams.add("grant_type" to "authorization_code")
        bodyParams.add("code" to authCode)
        // redirect_uri is added only when one is configured; otherwise the parameter is left out
        // entirely.
        authorizationCodeInfo.redirectUrl?.let { redirectUrl ->
          bodyParams.add("redirect_uri" to redirectUrl)
        }
        withTextToSend(formUrlencodedBody(bodyParams))
        withHeader("Content-Type", "application/x-www-form-urlencoded")
        withUrl(tokenUrl)

        // with BASIC client authentication the client credentials go into the auth header instead of the body
        when (authInfo.clientAuthMethod) {
          ClientAuthentication.BASIC -> {
            withAuthData(
              HttpClientAuthData(
                HttpRequestAuthScope("Basic"),
                HttpRequestAuthCredentials.UsernamePassword(
                  authInfo.clientId,
                  authInfo.clientSecret!!,
                ),
              )
            )
          }
          else -> {}
        }
      }
      loggingScope.log(AuthFlowLogEntry.Request.RequestSent(request))
      // The debug check avoids converting the request to its PSI text form when debug logging is
      // off.
      if (HttpClientOAuth2Handler.LOG.isDebugEnabled) {
        HttpClientOAuth2Handler.LOG.debug("Send token request:\n" + HttpRequestPsiConverter.toPsiHttpRequest(request))
      }
      response
    }

    val body = tokenResponse.body
    try {
      // Only a text body is accepted; any other body type is logged with its class and MIME type
      // and then rejected with UnsupportedResponseTypeException.
      return when (body) {
        is CommonClientResponseBody.Text -> Triple(body, tokenResponse.contentType.mimeType, tokenResponse.statusLine.statusCode)
        else -> {
          HttpClientOAuth2Handler.LOG.warn(
            "Unexpected response. "
            + "${body::class.java}, "
            + tokenResponse.contentType.mimeType
          )
          throw HttpClientOAuth2Handler.UnsupportedResponseTypeException(tokenResponse.contentType.mimeType)
        }
      }
    }
    finally {
      // This runs on both the return and the throw path, so the response scope is released in
      // either case once the body has been inspected.
      responseScope.cancel()
    }
  }
}
