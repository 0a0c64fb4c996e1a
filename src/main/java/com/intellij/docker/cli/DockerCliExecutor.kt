/*
 * Sets up a CLI executor for the docker binary. Connection-derived environment variables are
 * merged with the caller's extras. Nested variants add a BuildKit flag or the BuildX interface.
 */
package com.intellij.docker.cli

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.cli.DockerCli

open class DockerCliExecutor @JvmOverloads constructor(
  config: DockerCloudConfiguration? = null,
  exe: String? = null,
  additionalEnvs: Map<String, String?> = mapOf(),
) : CliExecutor(
  config.computeDockerPath(exe),
  (config?.connectionInfo?.let { DockerCli.createEnvVars(it) } ?: mapOf()) + additionalEnvs,
  config?.cliProcessCreator
), DockerCli {
  class WithBuildKit @JvmOverloads constructor(
    config: DockerCloudConfiguration? = null,
    additionalEnvs: Map<String, String?> = mapOf(),
  ) : DockerCliExecutor(
    config,
    additionalEnvs = mapOf(
      "DOCKER_BUILDKIT" to "1"
    ) + additionalEnvs
  )

  class WithBuildX(
      config: DockerCloudConfiguration? = null,
      additionalEnvs: Map<String, String?> = mapOf(),
  ) : DockerCliExecutor(
    config,
    additionalEnvs = additionalEnvs
  ), DockerCli.WithBuildX {

  }
}
