package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder

/**
 * `docker compose stop [SERVICE...]`; with no service given, every service.
 */
class DockerComposeStopCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeStopCliBuilder>("stop") {
  override fun buildCommandParameters(): List<String> = ArrayList(services)
}
