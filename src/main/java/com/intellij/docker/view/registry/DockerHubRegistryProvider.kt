/*
 * Describes the Docker Hub registry kind with two parts. A default configurator shows the user
 * name field and uses registry.hub.docker.com as its address. A root builds its model through
 * dockerHubRegistry.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.agent.registry.model.dockerHubRegistry
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.utils.userdata
import com.intellij.docker.view.registry.node.DockerRegistryRoot

class DockerHubRegistryProvider private constructor() : DockerRegistryProvider() {

  override val registryName: String = "Docker Hub"

  override val id: String = "DockerHubRegistryProvider"

  /**
   * Docker Hub shows the user name field and defaults the address to registry.hub.docker.com.
   */
  override fun createConfigurator(): Configurator {
    return Configurator.Default(
      isUsernameVisible = true,
      defaultAddress = "registry.hub.docker.com"
    )
  }

  /**
   * Only the executor and the configuration's userdata reach dockerHubRegistry; the configured
   * address is not passed on.
   */
  override fun doGetRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot =
    DockerRegistryRoot(registry) { executor -> dockerHubRegistry(executor, registry.userdata()) }

}
