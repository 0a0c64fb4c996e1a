/*
 * Turns the pull flag and the chosen services into the arguments after "build": --pull first when
 * it is set, then each service from the inherited list in its stored order.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder

/**
 * `docker compose build [--pull] [SERVICE...]`.
 */
class DockerComposeBuildCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeBuildCliBuilder>("build") {
  private var pull = false

  fun withPull(pull: Boolean) = apply { this.pull = pull }

  override fun buildCommandParameters(): List<String> {
    val parameters = ArrayList<String>()
    if (pull) parameters.add("--pull")
    parameters.addAll(services)
    return parameters
  }
}
