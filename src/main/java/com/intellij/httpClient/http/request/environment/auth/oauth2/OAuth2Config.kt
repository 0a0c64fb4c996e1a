/*
 * Pairs a grant flow with the client id, an optional secret and scope, and the client
 * authentication method.
 */
package com.intellij.httpClient.http.request.environment.auth.oauth2

data class OAuth2Config(
  val grantType: GrantType,
  val clientId: String,
  val clientSecret: String?,
  val scope: String?,
  val clientAuthMethod: ClientAuthentication
)
