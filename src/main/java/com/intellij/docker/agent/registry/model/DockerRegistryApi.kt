package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.WebAddress

/**
 * A registry browsed as a tree: namespaces, their repositories and their tags.
 */
interface DockerRegistry {
  /**
   * Where the registry answers and the host name its images are pulled by.
   */
  val addresses: Addresses

  suspend fun getNamespaces(): List<Namespace>

  /**
   * Fails when the registry refuses the credentials.
   */
  suspend fun checkCredentials(userdata: Userdata)

  interface Namespace {
    val label: String
    val name: String
    val registry: DockerRegistry
    suspend fun getRepositories(): List<Repository>
  }

  interface Repository {
    val label: String
    val name: String
    val namespace: Namespace
    suspend fun getTags(): List<Tag>
  }

  interface Tag {
    val label: String
    val name: String
    val repository: Repository
  }

  data class Userdata(val username: String, val password: String)

  /**
   * Where the registry's API answers, the host name images are pulled by, and the web page of the
   * service.
   */
  data class Addresses(
    val apiAddress: WebAddress,
    val registryAddress: WebAddress = apiAddress.withoutProtocol(),
    val webAddress: WebAddress = apiAddress,
  )
}

@DslMarker
annotation class DockerRegistryDsl
