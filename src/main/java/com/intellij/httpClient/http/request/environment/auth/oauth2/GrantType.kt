/*
 * Sealed set of the four OAuth 2.0 grant flows, each holding only the endpoints and inputs that
 * flow needs.
 */
package com.intellij.httpClient.http.request.environment.auth.oauth2

sealed interface GrantType {
  data class AuthorizationCode(
    val redirectUrl: String?,
    val authUrl: String,
    val tokenUrl: String,
    val state: String?
  ) : GrantType

  data class Implicit(
    val authUrl: String,
    val redirectUrl: String?,
    val state: String?
  ) : GrantType

  data class UsernamePassword(
    val username: String,
    val password: String,
    val tokenUrl: String
  ) : GrantType

  /**
   * Holds only a token endpoint; the client identity is kept in OAuth2Config.
   */
  data class ClientCredentials(val tokenUrl: String) : GrantType
}
