package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder

/**
 * `docker compose restart [SERVICE...]`; with no service given, every service.
 */
class DockerComposeRestartCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeRestartCliBuilder>("restart") {
  override fun buildCommandParameters(): List<String> = ArrayList(services)
}
