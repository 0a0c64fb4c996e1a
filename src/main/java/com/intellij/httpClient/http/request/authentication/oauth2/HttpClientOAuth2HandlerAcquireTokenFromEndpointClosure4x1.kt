/*
 * Sends a form-encoded POST to the token URL on the IO dispatcher and returns the text body, MIME
 * type and status code. Client credentials are placed by the configured client authentication
 * method: BASIC sends them as Basic auth data, IN_BODY puts both client_id and client_secret in
 * the form, and any other method sends only client_id. The caller's bodyBlock adds its own form
 * fields after these. The response is bound to a child scope, which is cancelled once the result
 * is built or an exception is thrown.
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
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.util.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

internal class HttpClientOAuth2HandlerAcquireTokenFromEndpointClosure4x1(
  private val withSecrets: LoggingScope,
  private val tokenUrl: String,
  private val authInfo: OAuth2Config,
  private val bodyBlock: MutableList<Pair<String, String>>.() -> Unit,
) : suspend (CoroutineScope) -> Triple<CommonClientResponseBody.Text, String, Int> {
  override suspend fun invoke(coroutineScope: CoroutineScope): Triple<CommonClientResponseBody.Text, String, Int> {
    // The request runs in this child scope so that it can be cancelled in the finally block below
    // without cancelling the caller's scope.
    val responseScope = coroutineScope.childScope()
    val response = withContext(Dispatchers.IO) {
      val (request, response) = executeRequest(responseScope) {
        withMethod("POST")
        // The form fields keep insertion order. For example, with IN_BODY and a bodyBlock that
        // adds grant_type, the body holds client_id, client_secret, grant_type.
        val formUrlencodedParams = buildList {
          if (authInfo.clientAuthMethod != ClientAuthentication.BASIC) {
            add("client_id" to authInfo.clientId)
          }
          if (authInfo.clientAuthMethod == ClientAuthentication.IN_BODY) {
            // The !! requires a configured secret for IN_BODY, and the same holds for BASIC below;
            // a null secret throws.
            add("client_secret" to authInfo.clientSecret!!)
          }
          // bodyBlock runs with the list being built as its receiver, so its pairs go after the
          // client fields.
          bodyBlock()
        }
        withTextToSend(formUrlencodedBody(formUrlencodedParams))
        withHeader("Content-Type", "application/x-www-form-urlencoded")
        withUrl(tokenUrl)

        when (authInfo.clientAuthMethod) {
          ClientAuthentication.BASIC -> {
            withAuthData(HttpClientAuthData(
              HttpRequestAuthScope("Basic"),
              HttpRequestAuthCredentials.UsernamePassword(authInfo.clientId, authInfo.clientSecret!!)
            ))
          }
          else -> Unit
        }
      }

      // The sent request is written to the auth flow log through the LoggingScope given to this
      // closure.
      withSecrets.log(AuthFlowLogEntry.Request.RequestSent(request))
      // The check avoids converting the request to PSI form when debug output is off.
      if (HttpClientOAuth2Handler.LOG.isDebugEnabled) {
        HttpClientOAuth2Handler.LOG.debug("Send token request:\n${HttpRequestPsiConverter.toPsiHttpRequest(request)}")
      }

      response
    }

    val responseBody = response.body
    return try {
      // Only text bodies can be returned; any other body type is logged and rejected with the
      // response's MIME type.
      if (responseBody !is CommonClientResponseBody.Text) {
        HttpClientOAuth2Handler.LOG.warn("Unexpected response. ${responseBody::class.java}, ${response.contentType.mimeType}")
        throw HttpClientOAuth2Handler.UnsupportedResponseTypeException(response.contentType.mimeType)
      }

      Triple(responseBody, response.contentType.mimeType, response.statusLine.statusCode)
    }
    finally {
      // The scope is cancelled on both the success and the exception paths, after the status code
      // and MIME type have been read.
      responseScope.cancel()
    }
  }
}
