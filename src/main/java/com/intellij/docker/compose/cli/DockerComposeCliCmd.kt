package com.intellij.docker.compose.cli

/**
 * `docker-compose [-f FILE]... [-p NAME] SUB_COMMAND ...`: the main command's files and project name,
 * and the sub command if one was given.
 */
class DockerComposeCliCmd(subCommand: DockerComposeCliSubCmd? = null) {
  val files: MutableList<String> = ArrayList()
  var projectName: String? = null
  var subCmd: DockerComposeCliSubCmd? = subCommand
}
