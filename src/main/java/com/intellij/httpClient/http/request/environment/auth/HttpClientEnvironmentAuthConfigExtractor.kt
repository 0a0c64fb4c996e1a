/*
 * Reads one named authentication entry from an environment JSON object and turns it into an
 * AuthConfiguration, or into an error message tied to the PSI element where the problem was found.
 * The lookup walks from the security object to the auth object and then to the entry named by
 * authId. Parsing then reads the type, the acquire-automatically flag and, for OAuth2, the client
 * settings and the grant-specific fields. Every step returns a ConcreteResult and is chained with
 * flatMap or map, so the first Error ends the chain and becomes the result. String values pass
 * through substituted, which fills in variables known to env and sets isPrivateVariablesUsed when
 * one of them is private; extractConfiguration clears that flag first, so it only describes the
 * latest extraction.
 */
package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult.ConcreteResult
import com.intellij.httpClient.executor.util.PartialResult.Error
import com.intellij.httpClient.executor.util.PartialResult.Success
import com.intellij.httpClient.executor.util.flatMap
import com.intellij.httpClient.executor.util.toError
import com.intellij.httpClient.executor.util.toSuccess
import com.intellij.httpClient.executor.util.unwrap
import com.intellij.httpClient.http.request.HttpRequestExecutionEnvironment
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantTypeName
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.httpClient.http.request.environment.json.ConfigurationProperty
import com.intellij.httpClient.http.request.environment.json.EnvironmentJsonObjectDataExtractor
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.psi.PsiElement

/**
 * Extracts the auth entry keyed by authId; errors are ErrorMessage values internally and become
 * plain strings only in extractConfiguration.
 */
class HttpClientEnvironmentAuthConfigExtractor(
  private val authId: String,
  private val env: HttpRequestExecutionEnvironment,
  envObj: JsonObject,
  isScratch: Boolean,
) : EnvironmentJsonObjectDataExtractor<ConcreteResult<AuthConfiguration<*>, String>>(envObj, isScratch) {

  /**
   * Names of env's private variables, computed on first use and then kept, so later changes to env
   * are not seen by this instance.
   */
  private val privateVariables by lazy {
    env.allVariables
      .filter { it.isPrivate }
      .map { it.name() }
      .toSet()
  }

  /**
   * Callers read this after extractConfiguration; it is true only if at least one substituted
   * value came from a private variable during that run.
   */
  var isPrivateVariablesUsed: Boolean = false
    private set

  /**
   * Lookup key for the entry itself: its name is authId and its value must be a JSON object; the
   * bundle message is built with authId.
   */
  private val idProperty = ConfigurationProperty(authId, RestClientBundle.message("http.client.auth.object.error", authId), JsonObject::class)

  /**
   * Each level passes an Error from get through unchanged, while an absent key becomes an error
   * placed on the enclosing object, so the message points where the key should be; for example, a
   * missing auth object is reported on the security object.
   */
  private fun getAuthConfigObject(): ConcreteResult<JsonObject, ErrorMessage> {
    val securityObject = when (val securityResult = get(envJson, SECURITY_OBJECT)) {
      is Error -> return securityResult
      is Success -> securityResult.result ?: return Error(absentErrorAt(SECURITY_OBJECT, envJson))
    }
    val authObject = when (val authResult = get(securityObject, AUTH_OBJECT)) {
      is Error -> return authResult
      is Success -> authResult.result ?: return Error(absentErrorAt(AUTH_OBJECT, securityObject))
    }
    return when (val idResult = get(authObject, idProperty)) {
      is Error -> idResult
      is Success -> idResult.result?.toSuccess() ?: Error(absentErrorAt(idProperty, authObject))
    }
  }

  /**
   * Returns the PSI parent of the entry's object, which for a JSON property value is the enclosing
   * property, or null when unwrap gives no object.
   */
  fun getAuthConfigProperty(): PsiElement? = getAuthConfigObject().unwrap()?.parent

  /**
   * The flag is reset before parsing so a value from an earlier call cannot carry over; errors are
   * then reduced to strings by the closure.
   */
  override fun extractConfiguration(): ConcreteResult<AuthConfiguration<*>, String> {
    isPrivateVariablesUsed = false
    return parseConfiguration().mapError(HttpClientEnvironmentAuthConfigExtractorExtractConfigurationClosure)
  }

  private fun parseConfiguration(): ConcreteResult<AuthConfiguration<*>, ErrorMessage> {
    val configObject = when (val configObjectResult = getAuthConfigObject()) {
      is Error -> return configObjectResult
      is Success -> configObjectResult.result
    }

    // the deprecated type field is used only when the current one is absent
    val declaredTypeResult = when (val typeResult = get(configObject, TYPE_FIELD)) {
      is Error -> typeResult
      is Success -> typeResult.result?.toSuccess() ?: get(configObject, DEPRECATED_TYPE_FIELD)
    }
    // If both the current and the deprecated field are absent, the error names the current field;
    // an Error from the current field is returned without trying the deprecated one.
    val declaredType = when (declaredTypeResult) {
      is Error -> return declaredTypeResult
      is Success -> declaredTypeResult.result ?: return Error(absentErrorAt(TYPE_FIELD, configObject))
    }

    // An unknown type name yields an error placed on the type value that lists every AuthType
    // entry.
    val authType = AuthType.getByName(declaredType.value)
                   ?: return ErrorMessage(RestClientBundle.message("http.client.auth.unexpected.type", declaredType.value, AuthType.entries.joinToString(transform = HttpClientEnvironmentAuthConfigExtractorParseConfigurationAuthTypeClosure)), declaredType).toError()

    // When the flag is absent it defaults to true.
    val acquireAutomatically = when (val automaticResult = get(configObject, ACQUIRE_AUTOMATICALLY)) {
      is Error -> return automaticResult
      is Success -> automaticResult.result?.value ?: true
    }

    // This when must stay exhaustive over AuthType, so adding an entry requires a branch here.
    return when (authType) {
      AuthType.OAUTH2 -> parseOAuth2Config(configObject)
        .map { AuthConfiguration.OAuth2(authId, it, acquireAutomatically) }
    }
  }

  /**
   * Fields are checked in the order client id, grant type, client secret, scope, then client
   * authentication, so with several problems only the first is reported. Client id is required;
   * secret and scope are optional and substituted only when present.
   */
  private fun parseOAuth2Config(configObject: JsonObject): ConcreteResult<OAuth2Config, ErrorMessage> =
    when (val clientIdResult = get(configObject, CLIENT_ID_FIELD)) {
      is Error -> clientIdResult
      is Success -> {
        when (val clientId = clientIdResult.result) {
          null -> Error(absentErrorAt(CLIENT_ID_FIELD, configObject))
          else -> substituted(clientId.value).toSuccess()
        }
      }
    }.flatMap { clientId ->
      when (val grantType = parseGrantType(configObject)) {
        is Error -> grantType
        is Success -> {
          // A null secret here means the field was absent; its presence decides the client
          // authentication default and which modes are allowed.
          when (val clientSecretResult = get(configObject, CLIENT_SECRET_FIELD)) {
            is Error -> clientSecretResult
            is Success -> clientSecretResult.result?.value?.let { substituted(it) }.toSuccess()
          }.flatMap { clientSecret ->
            when (val scopeResult = get(configObject, SCOPE_FIELD)) {
              is Error -> scopeResult
              is Success -> scopeResult.result?.value?.let { substituted(it) }.toSuccess()
            }.flatMap { scope ->
              parseClientAuthentication(configObject, clientSecret != null).map { clientAuthentication ->
                OAuth2Config(grantType.result, clientId, clientSecret, scope, clientAuthentication)
              }
            }
          }
        }
      }
    }

  /**
   * Accepts the field as a string, a boolean or nothing. Any mode other than NONE needs a client
   * secret: absent field with a secret gives BASIC, without one NONE; false gives NONE; true gives
   * BASIC or an error placed on the field when there is no secret.
   */
  private fun parseClientAuthentication(configObject: JsonObject, hasClientSecret: Boolean): ConcreteResult<ClientAuthentication, ErrorMessage> =
    when (val fieldResult = get(configObject, CLIENT_CREDENTIALS_FIELD)) {
      is Error -> fieldResult
      is Success -> {
        when (val clientCredentialsField = fieldResult.result) {
          is JsonStringLiteral -> {
            // A name fromName does not recognise is reported on the field with its value.
            when (val clientCredentials = ClientAuthentication.fromName(clientCredentialsField.value)) {
              null -> ErrorMessage(RestClientBundle.message("http.client.unexpected.client.credentials.value.error", clientCredentialsField.value), clientCredentialsField).toError()
              // NONE is accepted whether or not a secret exists.
              ClientAuthentication.NONE -> clientCredentials.toSuccess()
              else -> if (hasClientSecret) clientCredentials.toSuccess() else ErrorMessage(RestClientBundle.message("http.client.client.credentials.require.client.secret.error"), clientCredentialsField).toError()
            }
          }
          is JsonBooleanLiteral -> {
            if (!clientCredentialsField.value) {
              ClientAuthentication.NONE.toSuccess()
            } else if (!hasClientSecret) {
              ErrorMessage(RestClientBundle.message("http.client.client.credentials.require.client.secret.error"), clientCredentialsField).toError()
            } else {
              ClientAuthentication.BASIC.toSuccess()
            }
          }
          // With no explicit setting, the mode follows the secret's presence.
          null -> {
            (if (hasClientSecret) ClientAuthentication.BASIC else ClientAuthentication.NONE).toSuccess()
          }
          else -> error("Cannot be here")
        }
      }
    }

  /**
   * A missing grant type is reported on the config object and an unknown one lists all
   * GrantTypeName names comma-separated; a known name is then dispatched to the parser reading
   * that grant's fields.
   */
  private fun parseGrantType(configObject: JsonObject): ConcreteResult<GrantType, ErrorMessage> =
    when (val grantTypeResult = get(configObject, GRANT_TYPE_FIELD)) {
      is Error -> grantTypeResult
      is Success -> {
        when (val grantTypeField = grantTypeResult.result) {
          null -> Error(absentErrorAt(GRANT_TYPE_FIELD, configObject))
          else -> GrantTypeName.fromName(grantTypeField.value)?.toSuccess()
                  ?: ErrorMessage(RestClientBundle.message("http.client.auth.unexpected.grant.type", grantTypeField.value, GrantTypeName.entries.joinToString(separator = ",", transform = HttpClientEnvironmentAuthConfigExtractorParseGrantTypeClosure)), grantTypeField).toError()
        }
      }
    }.flatMap { grantType ->
      when (grantType) {
        GrantTypeName.AUTHORIZATION_CODE -> parseAuthorizationCodeGrantType(configObject)
        GrantTypeName.IMPLICIT -> parseImplicitGrantType(configObject)
        GrantTypeName.USERNAME_PASSWORD -> parseUsernamePasswordGrantType(configObject)
        GrantTypeName.CLIENT_CREDENTIALS -> parseClientCredentialsGrantType(configObject)
      }
    }

  /**
   * Redirect URL and state are optional, while auth URL and token URL are required; checks run in
   * that order, so a missing auth URL is reported even if the token URL is also missing.
   */
  private fun parseAuthorizationCodeGrantType(configObject: JsonObject): ConcreteResult<GrantType.AuthorizationCode, ErrorMessage> =
    when (val redirectUrlResult = get(configObject, REDIRECT_URL_FIELD)) {
      is Error -> redirectUrlResult
      is Success -> {
        redirectUrlResult.result?.value?.let { substituted(it) }.toSuccess()
      }
    }.flatMap { redirectUrl ->
      when (val authUrlResult = get(configObject, AUTH_URL_FIELD)) {
        is Error -> authUrlResult
        is Success -> {
          when (val authUrlField = authUrlResult.result) {
            null -> Error(absentErrorAt(AUTH_URL_FIELD, configObject))
            else -> substituted(authUrlField.value).toSuccess()
          }
        }
      }.flatMap { authUrl ->
        when (val tokenUrlResult = get(configObject, TOKEN_URL_FIELD)) {
          is Error -> tokenUrlResult
          is Success -> {
            when (val tokenUrlField = tokenUrlResult.result) {
              null -> Error(absentErrorAt(TOKEN_URL_FIELD, configObject))
              else -> substituted(tokenUrlField.value).toSuccess()
            }
          }
        }.flatMap { tokenUrl ->
          when (val stateResult = get(configObject, STATE_FIELD)) {
            is Error -> stateResult
            is Success -> {
              stateResult.result?.value?.let { substituted(it) }.toSuccess()
            }
          }.map { state ->
            GrantType.AuthorizationCode(redirectUrl, authUrl, tokenUrl, state)
          }
        }
      }
    }

  /**
   * Only the auth URL is required; redirect URL and state are substituted when present and stay
   * null otherwise.
   */
  private fun parseImplicitGrantType(configObject: JsonObject): ConcreteResult<GrantType.Implicit, ErrorMessage> =
    when (val authUrlResult = get(configObject, AUTH_URL_FIELD)) {
      is Error -> authUrlResult
      is Success -> {
        when (val authUrlField = authUrlResult.result) {
          null -> Error(absentErrorAt(AUTH_URL_FIELD, configObject))
          else -> substituted(authUrlField.value).toSuccess()
        }
      }
    }.flatMap { authUrl ->

      when (val redirectUrlResult = get(configObject, REDIRECT_URL_FIELD)) {
        is Error -> redirectUrlResult
        is Success -> {
          redirectUrlResult.result?.value?.let { substituted(it) }.toSuccess()
        }
      }.flatMap { redirectUrl ->

        when (val stateResult = get(configObject, STATE_FIELD)) {
          is Error -> stateResult
          is Success -> {
            stateResult.result?.value?.let { substituted(it) }.toSuccess()
          }
        }.map { state ->
          GrantType.Implicit(authUrl, redirectUrl, state)
        }
      }
    }

  /**
   * Username, password and token URL are all required and are checked in that order.
   */
  private fun parseUsernamePasswordGrantType(configObject: JsonObject): ConcreteResult<GrantType.UsernamePassword, ErrorMessage> =
    when (val usernameResult = get(configObject, USERNAME_FIELD)) {
      is Error -> usernameResult
      is Success -> {
        when (val username = usernameResult.result) {
          null -> Error(absentErrorAt(USERNAME_FIELD, configObject))
          else -> substituted(username.value).toSuccess()
        }
      }
    }.flatMap { username ->

      when (val passwordResult = get(configObject, PASSWORD_FIELD)) {
        is Error -> passwordResult
        is Success -> {
          when (val password = passwordResult.result) {
            null -> Error(absentErrorAt(PASSWORD_FIELD, configObject))
            else -> substituted(password.value).toSuccess()
          }
        }
      }.flatMap { password ->

        when (val tokenUrlResult = get(configObject, TOKEN_URL_FIELD)) {
          is Error -> tokenUrlResult
          is Success -> {
            when (val tokenUrlField = tokenUrlResult.result) {
              null -> Error(absentErrorAt(TOKEN_URL_FIELD, configObject))
              else -> substituted(tokenUrlField.value).toSuccess()
            }
          }
        }.map { tokenUrl ->
          GrantType.UsernamePassword(username, password, tokenUrl)
        }
      }
    }

  /**
   * Only the token URL is read, and it is required.
   */
  private fun parseClientCredentialsGrantType(configObject: JsonObject): ConcreteResult<GrantType.ClientCredentials, ErrorMessage> =
    when (val tokenUrlResult = get(configObject, TOKEN_URL_FIELD)) {
      is Error -> tokenUrlResult
      is Success -> {
        when (val tokenUrlField = tokenUrlResult.result) {
          null -> Error(absentErrorAt(TOKEN_URL_FIELD, configObject))
          else -> substituted(tokenUrlField.value).toSuccess()
        }
      }
    }.map { tokenUrl ->
      GrantType.ClientCredentials(tokenUrl)
    }

  /** Replaces the variables with known values and remembers whether a private one was used. */
  private fun substituted(original: String): String {
    val variableRanges = HttpRequestPsiUtils.collectVariablesRangesInMessageBody(original)
    // A string with no variable ranges is returned as is and never touches the private-variable
    // flag.
    if (variableRanges.isEmpty()) return original

    val sb = StringBuilder()
    // The text before the first range is copied here, and previousEnd starts at that range so the
    // gap check below does not copy it twice; ranges are taken to be in ascending, non-overlapping
    // order.
    sb.append(original, 0, variableRanges[0].startOffset)
    var previousEnd = variableRanges[0].startOffset
    for (range in variableRanges) {
      // Copies the literal text between the previous range and this one. Example: in a
      // 25-character string with ranges 8–16 and 19–25, characters 0–8 are copied first, range
      // 8–16 is replaced, 16–19 is copied here, range 19–25 is replaced or kept, and the tail
      // 25–25 adds nothing.
      if (range.startOffset > previousEnd) sb.append(original, previousEnd, range.startOffset)
      // Only the name inside the range is looked up, while the whole range is what gets replaced
      // or kept.
      val nameRange = HttpRequestPsiUtils.getVariableNameRange(original, range)
      val name = nameRange.substring(original)
      val value = env.getVariableValue(name)
      if (value == null) {
        // in case when we don't have variable value, don't touch it
        sb.append(original, range.startOffset, range.endOffset)
      }
      else {
        sb.append(value)
        // The private set is only checked when a value was actually substituted, so an unresolved
        // private name does not set the flag.
        if (privateVariables.contains(name)) isPrivateVariablesUsed = true
      }
      previousEnd = range.endOffset
    }
    // Copies whatever follows the last range; this is empty when the string ends with a variable.
    sb.append(original, variableRanges.last().endOffset, original.length)
    return sb.toString()
  }

  /**
   * Builds the missing-property error from the property's name and places it on the element where
   * the property was expected.
   */
  private fun absentErrorAt(property: ConfigurationProperty<*>, position: PsiElement): ErrorMessage =
    ErrorMessage(RestClientBundle.message("http.client.property.missed.error", property.propertyName), position)

  companion object {
    // Builds an error naming the file that holds envDeclaration; the !! means a containing file
    // without a virtual file throws instead of producing the error.
    @JvmStatic
    fun privateEnvironmentError(envDeclaration: PsiElement): ConcreteResult<AuthConfiguration<*>, String> =
      RestClientBundle.message("http.client.auth.must.be.in.public.file.error", envDeclaration.containingFile.virtualFile!!.presentableUrl).toError()
  }
}
