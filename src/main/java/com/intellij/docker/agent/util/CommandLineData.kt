package com.intellij.docker.agent.util

/**
 * A command line ready to run: the parameters after the executable, the environment to add, and
 * optionally the PTY, the parent environment and the working directory (null leaves the command
 * line's own default).
 */
data class CommandLineData(
  val parameters: List<String>,
  val envVars: Map<String, String> = emptyMap(),
  val ptyOptions: DockerComposeLocalPtyOptions? = null,
  val parentEnvironmentType: ParentEnvironmentType? = null,
  val workingDir: String? = null,
) {
  enum class ParentEnvironmentType { NONE, CONSOLE, SYSTEM }
}
