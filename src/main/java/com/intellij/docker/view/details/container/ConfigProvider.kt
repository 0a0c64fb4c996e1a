/*
 * Builds a container config from a list of elements of type T.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerAgentContainerConfig

internal interface ConfigProvider<T> {
  fun createConfig(data: List<T>): DockerAgentContainerConfig
}
