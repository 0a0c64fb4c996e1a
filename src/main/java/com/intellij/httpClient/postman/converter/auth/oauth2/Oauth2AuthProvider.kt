/*
 * Converts Postman OAuth 2.0 auth attributes into an HTTP Client auth environment plus the header
 * or query parameter that references its token. getOauth2Header gathers environment items in a
 * fixed order: type, grant-specific items, client ID and client authentication. The grant helpers
 * add URLs and secrets to that list. One instance keeps two caches across calls and draws new
 * names from a shared unique-name generator, so identical configurations reuse a token name and a
 * repeated secret value reuses one variable name.
 */
package com.intellij.httpClient.postman.converter.auth.oauth2

import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.postman.converter.auth.HttpClientAuth
import com.intellij.httpClient.postman.converter.auth.findValue
import com.intellij.httpClient.postman.converter.auth.generateAuthHeader
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpAuthEnv
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpEnvItem
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuthAttribute
import com.intellij.httpClient.postman.converter.toEnvVariable

internal class Oauth2AuthProvider {
  private val uniqueNameGenerator = PostmanUniqueNameGenerator()
  /**
   * Keys are whole item lists compared by equality, order included, so only an exact repeat of a
   * configuration maps to an existing token name.
   */
  private val tokenNameByExistingEnvs = mutableMapOf<List<HttpEnvItem>, String>()
  /**
   * Maps a secret value to the variable name generated for it, whichever attribute the value came
   * from.
   */
  private val existingNameBySecret = mutableMapOf<String, String>()

  fun getOauth2Header(attributes: List<PostmanAuthAttribute>): HttpClientAuth? {
    // Without a grant type or client ID no auth is produced. An unrecognized grant type still
    // yields an environment, just without grant-specific items.
    val grantType: String = attributes.findValue("grant_type") ?: return null
    val clientID = attributes.findValue("clientId") ?: return null
    val envVariables: MutableList<HttpEnvItem> = mutableListOf()
    envVariables.add(HttpEnvItem("type", "OAuth2"))
    val envs: List<HttpEnvItem> = if (grantType.equals("authorization_code", true)) {
      generateEnvForAuthCodeGrantType(attributes)
    }
    else if (grantType.equals("client_credentials", true)) {
      generateEnvForClientCredentialsGrantType(attributes)
    }
    else if (grantType.equals("implicit", true)) {
      generateEnvForImplicitGrantType(attributes)
    }
    else if (grantType.equals("password_credentials", true)) {
      generateEnvForPasswordGrantType(attributes)
    }
    else {
      emptyList()
    }
    envVariables.addAll(envs)
    envVariables.add(HttpEnvItem("Client ID", clientID))
    val clientAuthEnv = clientAuthentication(attributes)
    envVariables.add(HttpEnvItem("Client Credentials", clientAuthEnv.names.first()))

    // The Postman tokenName, or "token" by default, seeds a new name only when this item list has
    // not been seen before; two requests with identical settings both get the first generated
    // name.
    val tokenName = tokenNameByExistingEnvs.computeIfAbsent(envVariables) {
      val tokenName: String = attributes.findValue("tokenName") ?: "token"
      uniqueNameGenerator.generateUniqueName(tokenName)
    }
    val securityEnvironment = HttpAuthEnv(tokenName, envVariables)
    val tokenEnv = "\$auth.token(\"$tokenName\")".toEnvVariable()
    val headerName = attributes.findValue("addTokenTo") ?: "header"
    // Only an exact "queryParams" sends the token as the access_token query parameter. Anything
    // else, including a missing value, uses a header with the given prefix, which defaults to
    // Bearer.
    return if (headerName == "queryParams") {
      HttpClientAuth.QueryParamAuth(tokenEnv, "access_token", securityEnvironment)
    }
    else {
      val headerPrefix = attributes.findValue("headerPrefix") ?: "Bearer"
      val httpHeader = generateAuthHeader("$headerPrefix $tokenEnv")
      HttpClientAuth.HeaderAuth(
        headerTemplate = httpHeader,
        environment = securityEnvironment
      )
    }
  }

  private fun clientAuthentication(attributes: List<PostmanAuthAttribute>): ClientAuthentication {
    // Compared ignoring case: header maps to BASIC, body maps to IN_BODY, and a missing or unknown
    // value maps to NONE.
    val clientAuthValue = attributes.findValue("client_authentication") ?: "none"
    return when {
      clientAuthValue.equals("header", true) -> ClientAuthentication.BASIC
      clientAuthValue.equals("body", true) -> ClientAuthentication.IN_BODY
      else -> ClientAuthentication.NONE
    }
  }

  private fun generateEnvForAuthCodeGrantType(attributes: List<PostmanAuthAttribute>): List<HttpEnvItem> {
    val envItems = mutableListOf<HttpEnvItem>()
    envItems.add(HttpEnvItem("Grant Type", "Authorization Code"))
    addAuthUrlIfExists(envItems, attributes)
    addAccessTokenIfExists(envItems, attributes)
    addRedirectUrlIfExists(envItems, attributes)
    envItems.addAll(getSecretsIfExists(attributes, "clientSecret", "Client Secret"))
    return envItems
  }

  private fun generateEnvForClientCredentialsGrantType(attributes: List<PostmanAuthAttribute>): List<HttpEnvItem> {
    val envItems = mutableListOf<HttpEnvItem>()
    envItems.add(HttpEnvItem("Grant Type", "Client Credentials"))
    addAccessTokenIfExists(envItems = envItems, attributes = attributes)
    envItems.addAll(getSecretsIfExists(attributes, "clientSecret", "Client Secret"))
    return envItems
  }

  private fun generateEnvForImplicitGrantType(attributes: List<PostmanAuthAttribute>): List<HttpEnvItem> {
    val envItems = mutableListOf<HttpEnvItem>()
    envItems.add(HttpEnvItem("Grant Type", "Implicit"))
    addAuthUrlIfExists(envItems, attributes)
    addRedirectUrlIfExists(envItems, attributes)
    return envItems
  }

  private fun generateEnvForPasswordGrantType(attributes: List<PostmanAuthAttribute>): List<HttpEnvItem> {
    val envItems = mutableListOf<HttpEnvItem>()
    envItems.add(HttpEnvItem("Grant Type", "Password"))
    addAccessTokenIfExists(envItems, attributes)
    envItems.addAll(getSecretsIfExists(attributes, "clientSecret", "Client Secret"))
    // Password and username follow the secret path too, each with its own base name instead of
    // clientSecret.
    envItems.addAll(getSecretsIfExists(attributes, "password", "Password", "password"))
    envItems.addAll(getSecretsIfExists(attributes, "username", "Username", "username"))
    return envItems
  }

  /**
   * For a found secret, returns two items: the grant field that points at a variable by reference,
   * and that variable holding the actual value, flagged true. The name is generated only the first
   * time a value is seen, so a client secret and a password with the same value share one
   * variable.
   */
  private fun getSecretsIfExists(
    attributes: List<PostmanAuthAttribute>,
    postmanKey: String,
    httpClientKey: String,
    name: String = "clientSecret",
  ): List<HttpEnvItem> {
    val secret = attributes.findValue(postmanKey)
    return if (secret != null) {
      val secretName = existingNameBySecret.computeIfAbsent(secret) {
        uniqueNameGenerator.generateUniqueName(name)
      }
      listOf(
        HttpEnvItem(httpClientKey, secretName.toEnvVariable()),
        HttpEnvItem(secretName, secret, true),
      )
    }
    else {
      emptyList()
    }
  }

  private fun addAuthUrlIfExists(
    envItems: MutableList<HttpEnvItem>,
    attributes: List<PostmanAuthAttribute>,
  ) {
    envItems.addIfExists(
      attributes = attributes,
      postmanKey = "authUrl",
      httpClientKey = "Auth URL"
    )
  }

  private fun addRedirectUrlIfExists(
    envItems: MutableList<HttpEnvItem>,
    attributes: List<PostmanAuthAttribute>,
  ) {
    envItems.addIfExists(
      attributes = attributes,
      postmanKey = "redirect_uri",
      httpClientKey = "Redirect URL"
    )
  }

  private fun addAccessTokenIfExists(
    envItems: MutableList<HttpEnvItem>,
    attributes: List<PostmanAuthAttribute>,
  ) {
    envItems.addIfExists(
      attributes = attributes,
      postmanKey = "accessTokenUrl",
      httpClientKey = "Token URL"
    )
  }
}
