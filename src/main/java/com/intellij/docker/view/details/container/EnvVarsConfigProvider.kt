package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerEnvVar

/**
 * [EnvVarsConfigProvider] implementation of [ConfigProvider] that returns a [DockerAgentContainerConfig] with provided
 * `envVars` to it.
 */
internal class EnvVarsConfigProvider : ConfigProvider<DockerEnvVar> {
  /**
   * Only envVars is overridden, so every other member of the returned config keeps its interface
   * default.
   */
  override fun createConfig(data: List<DockerEnvVar>): DockerAgentContainerConfig =
    object : DockerAgentContainerConfig {
      // The getter builds a fresh array from data on each read, so later changes to that list show
      // through.
      override fun getEnvVars(): Array<DockerEnvVar> = data.toTypedArray()
    }
}
