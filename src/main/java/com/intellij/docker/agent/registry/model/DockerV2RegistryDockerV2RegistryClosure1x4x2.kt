/*
 * Fetches a registry's repository catalog when invoked: one authorized GET, the JSON body parsed
 * as V2Catalog, and each returned name wrapped in a V2Repository in the order given.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.mapJsonTo

internal class DockerV2RegistryDockerV2RegistryClosure1x4x2(
  private val executor: HttpRequestExecutor,
  private val addresses: DockerRegistry.Addresses,
  private val limit: Int,
  private val namespace: DockerRegistryBase.Namespace.Builder<V2Namespace, V2Repository, V2Tag>,
) : suspend () -> List<V2Repository> {
  override suspend fun invoke(): List<V2Repository> {
    // With limit 50 this yields /v2/_catalog?n=50, which is appended directly to apiAddress.
    val action = "/v2/_catalog?n=${limit}"
    val url = addresses.apiAddress + action
    val plainJson = executor.httpGet(url, "Authorization" to namespace.context.authHeader)
    return plainJson.mapJsonTo<V2Catalog>().repositories.map { name -> V2Repository(name) }
  }
}
