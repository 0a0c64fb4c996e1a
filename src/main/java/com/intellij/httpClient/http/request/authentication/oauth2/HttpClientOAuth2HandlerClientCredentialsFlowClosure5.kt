/*
 * Stateless singleton function that turns a TokenResponse into stored OAuth2 auth info by
 * delegating entirely to asAuthStoredInfo.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo

internal object HttpClientOAuth2HandlerClientCredentialsFlowClosure5 : (TokenResponse) -> HttpClientStoredAuthInfo.OAuth2 {
  override fun invoke(it: TokenResponse): HttpClientStoredAuthInfo.OAuth2 {
    return it.asAuthStoredInfo()
  }
}
