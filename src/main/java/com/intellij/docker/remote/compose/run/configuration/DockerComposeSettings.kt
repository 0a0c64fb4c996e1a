package com.intellij.docker.remote.compose.run.configuration

import com.intellij.openapi.util.Key

/**
 * The `docker compose` command line that a run configuration of a Docker Compose SDK runs instead of the default
 * `up`; kept in the configuration's copyable user data under [KEY].
 */
class DockerComposeSettings {
  var commandLine: String = ""

  fun loadState(state: DockerComposeSettings) {
    commandLine = state.commandLine
  }

  companion object {
    @JvmField
    val KEY: Key<DockerComposeSettings> = Key.create("DockerComposeSettings")
  }
}
