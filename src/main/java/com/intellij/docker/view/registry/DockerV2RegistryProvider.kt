/*
 * Registry provider for plain Docker V2 registries. It uses the default configurator, which shows
 * the username field. Its registry root builds the model from the address, the value passed in by
 * the root, and the registry's user data.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.agent.registry.model.dockerV2Registry
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.utils.userdata
import com.intellij.docker.view.registry.node.DockerRegistryRoot

class DockerV2RegistryProvider private constructor() : DockerRegistryProvider() {

  override val registryName: String = "Docker V2"

  override val id: String = "DockerV2RegistryProvider"

  override fun createConfigurator(): Configurator = object : Configurator.Default() {
    // No checks are made here, so this configurator accepts whatever values were entered.
    override fun validate(registry: DockerRegistryConfiguration) {
    }
  }

  override fun doGetRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot = DockerRegistryRoot(registry) {
    dockerV2Registry(registry.address, it, registry.userdata())
  }
}
