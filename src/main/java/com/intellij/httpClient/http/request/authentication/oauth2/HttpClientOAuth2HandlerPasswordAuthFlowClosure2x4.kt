/*
 * Stateless singleton used by the password flow to map a TokenResponse to stored OAuth2 auth info
 * via asAuthStoredInfo.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo

internal object HttpClientOAuth2HandlerPasswordAuthFlowClosure2x4 : (TokenResponse) -> HttpClientStoredAuthInfo.OAuth2 {
  override fun invoke(it: TokenResponse): HttpClientStoredAuthInfo.OAuth2 {
    return it.asAuthStoredInfo()
  }
}
