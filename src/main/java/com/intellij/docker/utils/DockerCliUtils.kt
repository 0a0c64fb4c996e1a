package com.intellij.docker.utils

import com.intellij.docker.DockerSettings
import com.intellij.docker.agent.cli.model.DockerExecCommandCliBuilder
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine

/**
 * Order is fixed: `docker exec`, its flags, the container name, then the command; anything after
 * the name is run inside the container, not parsed by Docker.
 */
fun DockerExecCommandCliBuilder.buildCommandLine(): GeneralCommandLine {
  val dockerPath = DockerSettings.getInstance().dockerPath
  val result = PtyCommandLine(listOf(dockerPath))
  result.addParameter("exec")
  if (interactive) {
    result.addParameter("-i")
  }
  if (tty) {
    result.addParameter("-t")
  }
  workingDir?.let {
    result.addParameter("-w")
    result.addParameter(it)
  }
  // options of `docker exec` must precede the container name
  result.addParameter(name)
  // each variable is passed by chaining the `env` command inside the container
  environment?.forEach { (key, value) ->
    result.addParameter("env")
    // Each pair becomes `env KEY=VALUE`, so two variables give `env A=1 env B=2 <command>`.
    result.addParameter("$key=$value")
  }
  command.forEach { result.addParameter(it) }
  return result
}
