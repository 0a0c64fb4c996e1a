package com.intellij.httpClient.http.request.environment.auth.oauth2

/**
 * How an OAuth2 client proves who it is to the token endpoint: not at all, with Basic
 * authentication, or with its id and secret in the request body. [names] are the values an
 * environment file may give ("Client Credentials"), the first one being how it is written.
 */
enum class ClientAuthentication(val names: List<String>) {
  NONE(listOf("none")),
  BASIC(listOf("basic", "header")),
  IN_BODY(listOf("in body", "body"));

  companion object {
    /**
     * Case does not matter; an unknown name gives null.
     */
    @JvmStatic
    fun fromName(name: String): ClientAuthentication? = entries.firstOrNull { entry -> entry.names.any { it.equals(name, ignoreCase = true) } }
  }
}
