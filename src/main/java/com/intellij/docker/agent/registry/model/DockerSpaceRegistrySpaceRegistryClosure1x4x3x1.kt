/*
 * Loads the tags of one repository as a suspend function object. It makes a single GET for the
 * versions of the named package, sorted by size in ascending order. It then flattens the tags of
 * each version into SpaceTag values.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.mapJsonTo

internal class DockerSpaceRegistrySpaceRegistryClosure1x4x3x1(
  private val executor: HttpRequestExecutor,
  private val addresses: DockerRegistry.Addresses,
  private val repository: DockerRegistryBase.Namespace.Repository.Builder<SpaceNamespace, SpaceRepository, SpaceTag>
) : suspend () -> List<SpaceTag> {
  override suspend fun invoke(): List<SpaceTag> {
    val response =
      executor.httpGet(
        "${addresses.apiAddress}/api/http/projects/id:${repository.namespace.raw.projectId}/packages/repositories/id:${repository.namespace.raw.packageId}/packages/name:${repository.repository.name}/versions?query=&sortColumn=Size&sortOrder=ASC",
        "Authorization" to repository.context.authHeader
      )
    val data = response.mapJsonTo<ResponseWithData<List<DockerSpaceTags>>>().data
    // A version with null tags adds nothing, and a version with two tags adds two entries. The
    // result therefore keeps the size order of the versions.
    return data.flatMap { it.tags?.map { tag -> SpaceTag(tag) } ?: emptyList() }
  }
}
