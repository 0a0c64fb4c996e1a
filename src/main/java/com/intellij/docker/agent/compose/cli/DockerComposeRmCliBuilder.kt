/*
 * Builds the arguments after "rm" from two flags, --stop then --force, each added only when set.
 * The services from the inherited list follow, in their stored order.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder

/**
 * `docker compose rm [--stop] [--force] [SERVICE...]`.
 */
class DockerComposeRmCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeRmCliBuilder>("rm") {
  private var stop = false
  private var force = false

  fun withStop(stop: Boolean) = apply { this.stop = stop }
  fun withForce(force: Boolean) = apply { this.force = force }

  override fun buildCommandParameters(): List<String> {
    val parameters = ArrayList<String>()
    if (stop) parameters.add("--stop")
    if (force) parameters.add("--force")
    parameters.addAll(services)
    return parameters
  }
}
