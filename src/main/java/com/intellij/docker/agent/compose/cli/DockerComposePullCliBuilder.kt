package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder

/**
 * `docker compose pull [SERVICE...]`; with no service given, every service.
 */
class DockerComposePullCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposePullCliBuilder>("pull") {
  override fun buildCommandParameters(): List<String> = ArrayList(services)
}
