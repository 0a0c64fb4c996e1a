/*
 * Builds the arguments after "exec": the service, then the command and its arguments. A service
 * must be set before buildCommandParameters runs, or it throws IllegalStateException. withCmd
 * replaces any earlier command instead of appending to it.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder

/**
 * `docker compose exec SERVICE COMMAND [ARGS...]`.
 */
class DockerComposeExecCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeExecCliBuilder>("exec") {
  private var service: String? = null
  private val cmd = ArrayList<String>()

  fun withService(service: String) = apply { this.service = service }
  fun withCmd(cmd: Array<String>) = apply {
    this.cmd.clear()
    this.cmd.addAll(cmd)
  }

  override fun buildCommandParameters(): List<String> {
    val parameters = ArrayList<String>()
    parameters.add(service ?: throw IllegalStateException("No service to exec in"))
    parameters.addAll(cmd)
    return parameters
  }
}
