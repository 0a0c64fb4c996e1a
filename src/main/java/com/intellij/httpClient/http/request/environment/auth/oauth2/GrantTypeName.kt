/*
 * Lists the grant types together with their display names.
 */
package com.intellij.httpClient.http.request.environment.auth.oauth2

enum class GrantTypeName(val presentableName: String) {
  AUTHORIZATION_CODE("Authorization Code"),
  IMPLICIT("Implicit"),
  USERNAME_PASSWORD("Password"),
  CLIENT_CREDENTIALS("Client Credentials");

  companion object {
    /**
     * Uses an exact, case-sensitive match on presentableName, so "Password" gives
     * USERNAME_PASSWORD and unknown text gives null.
     */
    fun fromName(name: String): GrantTypeName? {
      return entries.firstOrNull { it.presentableName == name }
    }
  }
}
