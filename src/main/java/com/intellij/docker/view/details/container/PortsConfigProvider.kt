package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerPortBindingImpl

/**
 * [PortsConfigProvider] implementation of [ConfigProvider] that returns a [DockerAgentContainerConfig] with provided
 * `portBindings` to it.
 */
internal class PortsConfigProvider : ConfigProvider<DockerPortBinding> {
  override fun createConfig(data: List<DockerPortBinding>): DockerAgentContainerConfig {
    // onEach edits the caller's binding objects in place; toSet then removes duplicates, including
    // ones made equal by the new host IP.
    val ports = data.onEach { port ->
      if (port.hostIp.isNullOrBlank()) {
        // Only DockerPortBindingImpl can be changed, so other implementations keep their blank
        // host IP.
        val dockerPort = port as? DockerPortBindingImpl ?: return@onEach
        dockerPort.hostIp = "0.0.0.0"
      }
    }.toSet().toTypedArray()

    return object : DockerAgentContainerConfig {
      override fun getPortBindings(): Array<DockerPortBinding> = ports
    }
  }
}
