/*
 * Builds a Docker Hub registry client by plugging HTTP calls into the generic registry builder. A
 * login request posts the credentials, and the token it returns becomes the bearer header passed
 * to the later calls. Namespaces come from two listings, and repositories and tags are fetched per
 * namespace and per repository.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.JSON_CONTENT_TYPE
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.agent.util.bearerAuth
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.toJson

const val DOCKERHUB_ADDRESS = "registry.hub.docker.com"
/**
 * The first address uses HTTPS and the second is the bare host; all listing URLs below use
 * apiAddress.
 */
private val addresses = DockerRegistry.Addresses(
  WebAddress(DOCKERHUB_ADDRESS).withHttpsProtocol(),
  WebAddress(DOCKERHUB_ADDRESS),
)

/**
 * Sends username and password as JSON and returns the raw response body.
 */
private suspend fun HttpRequestExecutor.loginRequest(userdata: DockerRegistry.Userdata): String {
  return httpPost("https://$DOCKERHUB_ADDRESS/v2/users/login", Credential(userdata.username, userdata.password).toJson(), JSON_CONTENT_TYPE)
}

fun dockerHubRegistry(executor: HttpRequestExecutor, userdata: DockerRegistry.Userdata, limit: Int = 100): DockerRegistry {
  return DockerRegistryBase.Builder<DockerHubNamespace, RepositoriesResult.HubRepository, TagsResult.HubTag>(addresses).apply {
    authHeader = {
      executor.loginRequest(userdata).mapJsonTo<LoginResult>().token.bearerAuth()
    }
    // Success depends only on the login call completing; its body is discarded.
    checkCredentials = {
      executor.loginRequest(userdata)
    }
    // User namespaces and organisation names are concatenated without removing duplicates, so
    // ["ns1"] plus ["org1"] gives two namespaces.
    namespacesRequest = { authHeader ->
      val namespaces: List<String> = executor.httpGet("${addresses.apiAddress}/v2/repositories/namespaces", "Authorization" to authHeader).mapJsonTo<NamespacesResult>().namespaces
      val organisations: List<String> = executor.httpGet("${addresses.apiAddress}/v2/repositories/orgs", "Authorization" to authHeader).mapJsonTo<OrganisationsResult>().results.map { it.name }
      (namespaces + organisations).map { DockerHubNamespace(it) }
    }
    namespace {
      /**
       * Each listing asks for page_size=limit, which is 100 by default.
       */
      repositoriesRequest = {
        executor.httpGet("${this@apply.addresses.apiAddress}/v2/repositories/${namespace.name}?page_size=$limit", "Authorization" to context.authHeader).mapJsonTo<RepositoriesResult>().results
      }
      repository {
        tagsRequest = {
          executor.httpGet("${this@apply.addresses.apiAddress}/v2/repositories/${namespace.name}/${repository.name}/tags?page_size=$limit", "Authorization" to context.authHeader).mapJsonTo<TagsResult>().results
        }
      }
    }
  }.build()
}
