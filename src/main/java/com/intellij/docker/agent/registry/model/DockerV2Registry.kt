/*
 * Builds a client for a Docker Registry HTTP API v2 registry. computeAuthHeader first probes /v2/.
 * Success yields basic auth. A 401 whose WWW-Authenticate challenge names a realm and service
 * leads to a token request, and the returned token becomes a bearer header. dockerV2Registry plugs
 * that header into both the credential check and per-request auth of a DockerRegistryBase builder
 * with one namespace.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.agent.util.basicAuth
import com.intellij.docker.agent.util.bearerAuth
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.withHttpsProtocolIfWithoutProtocol
import java.util.concurrent.CompletionException

/**
 * Group 1 captures the quoted value, matched case-insensitively, so realm="X" and REALM="X" both
 * yield X.
 */
private val realmRegex = Regex("realm=\"([^\"]+)\"", RegexOption.IGNORE_CASE)
private val serviceRegex = Regex("service=\"([^\"]+)\"", RegexOption.IGNORE_CASE)

/**
 * Yields null when the header is missing or lacks either realm or service; both are needed to
 * build a WwwAuthContext.
 */
private fun getWwwAuthContext(authError: HttpRequestExecutor.RequestException): WwwAuthContext? {
  val wwwHeader = authError.httpResponse.headers["www-authenticate"]
  val realm = wwwHeader?.let { header -> realmRegex.find(header)?.groups?.get(1)?.value }
  val service = wwwHeader?.let { header -> serviceRegex.find(header)?.groups?.get(1)?.value }
  return realm?.let { service?.let { WwwAuthContext(realm, service) } }
}

/**
 * Only an HTTP 401, possibly wrapped one level in a CompletionException, counts as an auth
 * challenge; anything else gives null.
 */
private fun toAuthError(error: Throwable): HttpRequestExecutor.RequestException? {
  val err = if (error is CompletionException) error.cause else error
  if (err is HttpRequestExecutor.RequestException && err.httpResponse.status.value == 401) {
    return err
  }
  return null
}

private suspend fun HttpRequestExecutor.computeAuthHeader(context: RegistryV2Context): String {

  val basicAuth = basicAuth(context.userdata.username, context.userdata.password)
  val v2Error = runCatching {
    httpGet("${context.address}/v2/")
  }.exceptionOrNull() ?: return basicAuth
  // Non-401 probe failures are rethrown unchanged.
  val authError = toAuthError(v2Error) ?: throw v2Error
  // A 401 without a parsable challenge also falls back to basic auth.
  val authContext = getWwwAuthContext(authError) ?: return basicAuth
  // Token request: POST to the realm first, then plain GET, then GET with service and scope in the query
  val body = runCatching {
    val param = mapOf("grant_type" to "password", "service" to authContext.service, "scope" to authContext.scope)
    httpPost(
      authContext.realm,
      param,
      headers = mapOf("Authorization" to basicAuth)
    )
  }.recoverCatching {
    httpGet(path = authContext.realm, headers = mapOf("Authorization" to basicAuth))
  }.recoverCatching {
    httpGet(path = authContext.realm + "?service=" + authContext.service + "&scope=" + authContext.scope,
                    headers = mapOf("Authorization" to basicAuth))
  }.getOrThrow()
  // The response body must parse as V2LoginResult; its token is sent as a bearer credential.
  return bearerAuth(body.mapJsonTo<V2LoginResult>().token)
}

private const val AZURE_POSTFIX = ".azurecr.io"

fun dockerV2Registry(
  address: String,
  executor: HttpRequestExecutor,
  userdata: DockerRegistry.Userdata,
  limit: Int = 100
): DockerRegistry {
  // apiAddress gains https when no scheme is given; registryAddress drops the scheme and serves as
  // the namespace label.
  val addresses = DockerRegistry.Addresses(WebAddress(address).withHttpsProtocolIfWithoutProtocol(), WebAddress(address).withoutProtocol())
  val builder = DockerRegistryBase.Builder<V2Namespace, V2Repository, V2Tag>(addresses).apply {
    // The header is recomputed on every call, repeating the probe and token exchange.
    checkCredentials = {
      val authHeader = executor.computeAuthHeader(RegistryV2Context(userdata, addresses.apiAddress))
      executor.httpGet(addresses.apiAddress + "/v2/", "Authorization" to authHeader)
    }
    authHeader = {
      executor.computeAuthHeader(RegistryV2Context(userdata, addresses.apiAddress))
    }
    namespacesRequest = { listOf(V2Namespace()) }
    namespace {
      label = { addresses.registryAddress.toString() }
      repositoriesRequest = DockerV2RegistryDockerV2RegistryClosure1x4x2(executor, addresses, limit, this)
      repository(DockerV2RegistryDockerV2RegistryClosure1x4x3(executor, addresses, limit))
    }
  }
  return builder.build()
}
