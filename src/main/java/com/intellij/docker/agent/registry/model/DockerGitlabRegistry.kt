/*
 * Describes a GitLab instance as a Docker registry through the GitLab REST API, sending the
 * account password as a private-token header. Member projects become namespaces, each project's
 * registry repositories become repositories, and each repository lists its tags through nested
 * builder request lambdas.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.withHttpsProtocolIfWithoutProtocol

const val GITLAB_ADDRESS = "gitlab.com"
const val GITLAB_REGISTRY_ADDRESS = "registry.gitlab.com"

private fun gitlabPrivateTokenHeader(token: String) = "PRIVATE-TOKEN" to token

/**
 * Requests only the first 100 projects the user is a member of, and simple=true asks for the
 * reduced field set.
 */
private suspend fun HttpRequestExecutor.projectsRequest(address: WebAddress, password: String) =
  httpGet("$address/api/v4/projects?per_page=100&simple=true&membership=true", gitlabPrivateTokenHeader(password))

fun gitlabRegistry(
  address: String = GITLAB_ADDRESS,
  executor: HttpRequestExecutor,
  userdata: DockerRegistry.Userdata,
  limit: Int = 100,
): DockerRegistry {
  val webAddress = WebAddress(address)
  // The registry host gets "registry." put before the API host, so "gitlab.com" gives
  // "registry.gitlab.com".
  val addresses = DockerRegistry.Addresses(webAddress.withHttpsProtocolIfWithoutProtocol(), WebAddress("registry.${webAddress.withoutProtocol()}"))

  return DockerRegistryBase.Builder<GitlabProject, GitlabRepository, GitlabTag>(addresses).apply {
    authHeader = { userdata.password }
    checkCredentials = {
      executor.projectsRequest(addresses.apiAddress, userdata.password)
    }
    namespacesRequest = { _ ->
      executor.projectsRequest(addresses.apiAddress, userdata.password)
        .mapJsonTo<List<RawGitlabProject>>().map { GitlabProject(it.id, it.path_with_namespace) }
    }
    namespace {
      /**
       * Lowercases the project path, so "Group/App" becomes "group/app".
       */
      label = { namespace.namespace.lowercase() }
      repositoriesRequest = {
        val repositories = executor.httpGet("${addresses.apiAddress}/api/v4/projects/${namespace.id}/registry/repositories?per_page=$limit", gitlabPrivateTokenHeader(context.authHeader))
          .mapJsonTo<List<GitlabRepository>>()
        repositories
      }
      repository {
        // Tags are looked up by numeric project id and repository id, with at most limit entries
        // per request.
        tagsRequest = {
          val repositories = executor.httpGet("${addresses.apiAddress}/api/v4/projects/${namespace.raw.id}/registry/repositories/${repository.id}/tags?per_page=$limit", gitlabPrivateTokenHeader(context.authHeader))
            .mapJsonTo<List<GitlabTag>>()
          repositories
        }
      }
    }
  }.build()
}
