/*
 * Serves as a callback that configures a Space repository builder, giving it a tags request built
 * from the stored HTTP executor, the registry addresses and the builder itself.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor

internal class DockerSpaceRegistrySpaceRegistryClosure1x4x3(
  private val executor: HttpRequestExecutor,
  private val addresses: DockerRegistry.Addresses
) : (DockerRegistryBase.Namespace.Repository.Builder<SpaceNamespace, SpaceRepository, SpaceTag>) -> Unit {
  override fun invoke(repository: DockerRegistryBase.Namespace.Repository.Builder<SpaceNamespace, SpaceRepository, SpaceTag>) {
    // Assigning overwrites any tagsRequest already set on this builder.
    repository.tagsRequest = DockerSpaceRegistrySpaceRegistryClosure1x4x3x1(executor, addresses, repository)
  }
}
