/*
 * Installs a lazy tag lister on a repository builder. Invoking this closure only assigns
 * tagsRequest, so no HTTP request happens until that lambda runs. The lambda then maps the JSON
 * tags to V2Tag values.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.mapJsonTo

internal class DockerV2RegistryDockerV2RegistryClosure1x4x3(
  private val executor: HttpRequestExecutor,
  private val addresses: DockerRegistry.Addresses,
  private val limit: Int,
) : (DockerRegistryBase.Namespace.Repository.Builder<V2Namespace, V2Repository, V2Tag>) -> Unit {

  override fun invoke(repository: DockerRegistryBase.Namespace.Repository.Builder<V2Namespace, V2Repository, V2Tag>) {
    // Lists the tags of this repository through the registry's v2 API
    repository.tagsRequest = {
      val url = addresses.apiAddress + "/v2/${repository.repository.name}/tags/list?n=${limit}"
      val plainJson = executor.httpGet(url, "Authorization" to repository.context.authHeader)
      plainJson.mapJsonTo<V2TagsResponse>().tags.map { tag -> V2Tag(tag) }
    }
  }
}
