package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder

/**
 * `docker compose start [SERVICE...]`; with no service given, every service.
 */
class DockerComposeStartCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeStartCliBuilder>("start") {
  override fun buildCommandParameters(): List<String> = ArrayList(services)
}
