package com.intellij.docker.agent.cli.model

/**
 * The parts of a `docker exec` command line: the container [name], the exec flags, the environment
 * and the [command] run in the container.
 */
class DockerExecCommandCliBuilder(val name: String, val command: List<String>) {
  var interactive: Boolean = false
  var tty: Boolean = false
  var workingDir: String? = null
  var environment: Map<String, String>? = null
}
