/*
 * Builds the arguments after "run" in the order the command line needs: --rm, the extra options,
 * the service, then the command. The service is required, or buildCommandParameters throws
 * IllegalStateException. withCmd replaces the command, while withOptions appends, so repeated
 * calls to it add up.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder

/**
 * `docker compose run [--rm] [OPTIONS] SERVICE [COMMAND [ARGS...]]`.
 */
class DockerComposeRunCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeRunCliBuilder>("run") {
  private var remove = false
  private var service: String? = null
  private val cmd = ArrayList<String>()
  private val options = ArrayList<String>()

  fun withRemove(remove: Boolean) = apply { this.remove = remove }
  fun withService(service: String) = apply { this.service = service }
  /** Run options given before the service, such as `-d` or `-T`. */
  fun withOptions(options: List<String>) = apply { this.options.addAll(options) }
  fun withCmd(cmd: Array<String>) = apply {
    this.cmd.clear()
    this.cmd.addAll(cmd)
  }

  override fun buildCommandParameters(): List<String> {
    val parameters = ArrayList<String>()
    if (remove) parameters.add("--rm")
    parameters.addAll(options)
    parameters.add(service ?: throw IllegalStateException("No service to run"))
    parameters.addAll(cmd)
    return parameters
  }
}
