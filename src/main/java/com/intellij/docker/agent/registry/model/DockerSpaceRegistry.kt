/*
 * Builds a DockerRegistry for a Space container registry that it talks to over HTTP. spaceRegistry
 * first works out the API host from the given address. It then sets up a
 * DockerRegistryBase.Builder with bearer-token headers taken from userdata.password, a credential
 * check, and a project listing that becomes namespaces. Each namespace gets its own repository
 * listing, and per-repository work is handed to DockerSpaceRegistrySpaceRegistryClosure1x4x3.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.agent.util.bearerAuth
import com.intellij.docker.agent.util.mapJsonTo

fun spaceRegistry(
  address: String,
  executor: HttpRequestExecutor,
  userdata: DockerRegistry.Userdata,
  limit: Int = 100
): DockerRegistry {
  val webAddress = WebAddress(address).withoutProtocol()
  // The address is compared with its protocol removed. "jetbrains.team" maps to
  // "registry.jetbrains.team", and "acme.jetbrains.space" becomes "acme.registry.jetbrains.space".
  val apiAddress = if (webAddress == WebAddress(JETBRAINS_TEAM_SPACE)) {
    WebAddress(JETBRAINS_TEAM_SPACE_REGISTRY)
  } else {
    WebAddress(webAddress.address.removeSuffix(SPACE_API_SUFFIX) + SPACE_REGISTRY_SUFFIX)
  }

  // Only the web address is given https here; the API address keeps the form built above.
  val addresses = DockerRegistry.Addresses(
    webAddress = WebAddress(address).withHttpsProtocol(),
    apiAddress = apiAddress
  )

  return DockerRegistryBase.Builder<SpaceNamespace, SpaceRepository, SpaceTag>(addresses).apply {
    authHeader = { bearerAuth(userdata.password) }
    checkCredentials = {
      executor.httpGet("${addresses.apiAddress}/api/http/http-api-model", "Authorization" to bearerAuth(userdata.password))
    }
    // One request fetches up to 1000 projects. Only packages whose repository type id is
    // "container" become namespaces, and a project with null packages adds none. A project with
    // key DEMO and package images gives "p/demo/images".
    namespacesRequest = { authHeader ->
      val projectsRequest = executor.httpGet(
        "${addresses.apiAddress}/api/http/projects?\$top=1000&\$fields=data(packages(repository(id,type,name),id,name),id,name,key)",
        "Authorization" to authHeader
      )
      val projects = projectsRequest.mapJsonTo<ResponseWithData<List<DockerSpaceProject>>>().data
      projects.flatMap { project ->
        project.packages?.filter { it.repository.type.id == "container" }?.map { dsp ->
          SpaceNamespace(
            name = "p/${project.key.key.lowercase()}/${dsp.name}",
            projectId = project.id,
            packageId = dsp.id
          )
        } ?: emptyList()
      }
    }
    namespace {
      /**
       * For example, "p/demo/images" is shown as "demo/images".
       */
      label = { namespace.name.removePrefix("p/") }
      /**
       * Uses the auth header held in the builder context rather than rebuilding it from userdata.
       */
      repositoriesRequest = {
        val response =
          executor.httpGet(
            "${addresses.apiAddress}/api/http/projects/id:${namespace.projectId}/packages/repositories/id:${namespace.packageId}/packages?query=",
            "Authorization" to context.authHeader
          )
        response.mapJsonTo<ResponseWithData<List<SpaceRepository>>>().data
      }
      repository(DockerSpaceRegistrySpaceRegistryClosure1x4x3(executor, addresses))
    }
  }.build()
}

const val SPACE_API_SUFFIX = ".jetbrains.space"
const val SPACE_REGISTRY_SUFFIX = ".registry.jetbrains.space"
const val JETBRAINS_TEAM_SPACE = "jetbrains.team"
const val JETBRAINS_TEAM_SPACE_REGISTRY = "registry.jetbrains.team"
