package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder

/**
 * `docker compose run [--rm] SERVICE [COMMAND [ARGS...]]`.
 */
class DockerComposeRunCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeRunCliBuilder>("run") {
  private var remove = false
  private var service: String? = null
  private val cmd = ArrayList<String>()

  fun withRemove(remove: Boolean) = apply { this.remove = remove }
  fun withService(service: String) = apply { this.service = service }
  fun withCmd(cmd: Array<String>) = apply {
    this.cmd.clear()
    this.cmd.addAll(cmd)
  }

  override fun buildCommandParameters(): List<String> {
    val parameters = ArrayList<String>()
    if (remove) parameters.add("--rm")
    parameters.add(service ?: throw IllegalStateException("No service to run"))
    parameters.addAll(cmd)
    return parameters
  }
}
