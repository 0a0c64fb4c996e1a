package com.intellij.httpClient.http.request.environment.auth

/**
 * The kinds of auth configuration an environment can declare, by the name written in `Type`.
 */
enum class AuthType(val presentableName: String) {
  OAUTH2("OAuth2");

  companion object {
    /**
     * Case does not matter; an unknown name gives null.
     */
    fun getByName(name: String): AuthType? = entries.firstOrNull { it.presentableName.equals(name, ignoreCase = true) }
  }
}
