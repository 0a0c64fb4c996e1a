/*
 * Declares the JSON properties an auth configuration in an environment file may hold. Each one
 * pairs a property name with the value classes it accepts and an error message. The message comes
 * from the same bundle key, filled with the property name and the expected kind. Most are string
 * properties made by stringProperty. The two containers accept objects, and the acquire flag
 * accepts a boolean literal.
 */
package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.json.ConfigurationProperty
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue

// The properties of an auth configuration in an environment file:
// "Security": {"Auth": {"<id>": {"Type": "OAuth2", "Grant Type": "Client Credentials", "Token URL": ..., ...}}}

internal val SECURITY_OBJECT = ConfigurationProperty("Security", RestClientBundle.message("http.client.property.type.error", "Security", "object"), JsonObject::class)
internal val AUTH_OBJECT = ConfigurationProperty("Auth", RestClientBundle.message("http.client.property.type.error", "Auth", "object"), JsonObject::class)

internal val TYPE_FIELD = stringProperty("Type")
internal val DEPRECATED_TYPE_FIELD = stringProperty("Auth Type")
internal val ACQUIRE_AUTOMATICALLY = ConfigurationProperty("Acquire Automatically", RestClientBundle.message("http.client.property.type.error", "Acquire Automatically", "boolean"), JsonBooleanLiteral::class)

internal val GRANT_TYPE_FIELD = stringProperty("Grant Type")
internal val CLIENT_ID_FIELD = stringProperty("Client ID")
internal val CLIENT_SECRET_FIELD = stringProperty("Client Secret")
internal val SCOPE_FIELD = stringProperty("Scope")
/**
 * Accepts a string or a boolean literal, checked in that order. The declared type is widened to
 * JsonValue because neither literal class is a supertype of the other.
 */
internal val CLIENT_CREDENTIALS_FIELD = ConfigurationProperty<JsonValue>("Client Credentials", RestClientBundle.message("http.client.property.type.error", "Client Credentials", "string or boolean"), JsonStringLiteral::class, JsonBooleanLiteral::class)

internal val AUTH_URL_FIELD = stringProperty("Auth URL")
internal val TOKEN_URL_FIELD = stringProperty("Token URL")
internal val REDIRECT_URL_FIELD = stringProperty("Redirect URL")
internal val STATE_FIELD = stringProperty("State")
internal val USERNAME_FIELD = stringProperty("Username")
internal val PASSWORD_FIELD = stringProperty("Password")

/**
 * Gives every string property the same error message, filled with the property name and the word
 * "string".
 */
private fun stringProperty(name: String): ConfigurationProperty<JsonStringLiteral> =
  ConfigurationProperty(name, RestClientBundle.message("http.client.property.type.error", name, "string"), JsonStringLiteral::class)
