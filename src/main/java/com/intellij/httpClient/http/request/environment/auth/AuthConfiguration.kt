package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config

/**
 * An auth configuration declared under `Security.Auth.<id>` of an environment; [config] holds
 * what its flow needs. [acquireAutomatically] lets a request run the flow by itself.
 */
sealed class AuthConfiguration<T>(val id: String, val config: T, val acquireAutomatically: Boolean) {
  class OAuth2(id: String, config: OAuth2Config, acquireAutomatically: Boolean) : AuthConfiguration<OAuth2Config>(id, config, acquireAutomatically)
}
