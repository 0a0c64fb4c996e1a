package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerVolumeBinding

/**
 * [VolumesConfigProvider] implementation of [ConfigProvider] that returns a [DockerAgentContainerConfig] with provided
 * `volumeBindings` to it.
 */
internal class VolumesConfigProvider : ConfigProvider<DockerVolumeBinding> {
  /**
   * The result overrides only volumeBindings, and data is copied into a new array on every read of
   * the getter.
   */
  override fun createConfig(data: List<DockerVolumeBinding>): DockerAgentContainerConfig =
    object : DockerAgentContainerConfig {
      override fun getVolumeBindings(): Array<DockerVolumeBinding> = data.toTypedArray()
    }
}
