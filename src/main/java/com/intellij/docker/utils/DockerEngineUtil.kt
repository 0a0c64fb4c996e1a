package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration

/**
 * Facts about the engine a connection talks to, read from its settings.
 */
object DockerEngineUtil {
  /**
   * Whether the connection goes through a Unix domain socket (`unix://...`), that is to an engine on
   * this machine.
   */
  @JvmStatic
  fun isUnixSocket(configuration: DockerCloudConfiguration): Boolean =
    configuration.apiUrl.orEmpty().startsWith("unix://")
}
