/*
 * Connects a Docker agent using a connection config built from the cloud configuration. It
 * supplies a CLI facade that runs docker and other tools through the configuration's executors. It
 * also supplies an auth provider factory that wraps the default provider with registry awareness.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.auth.DockerRegistryAwareAuthProvider
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.utils.ExternalToolException
import com.intellij.docker.utils.wslExePath
import java.nio.file.Path
import kotlin.io.path.name

class DockerAgentConnector(@JvmField val configuration: DockerCloudConfiguration, private val agent: DockerAgent) {
  @Throws(ExternalToolException::class)
  suspend fun connect() {
    val cliFacade = object : DockerCliFacade {
      override fun docker(exePath: String?): DockerCli = DockerCliExecutor(configuration, exePath)

      // Under WSL the tool is resolved by its base name next to the WSL executable path
      override fun general(exePath: String): Cli = CliExecutor(
        configuration.wslExePath?.let { it + Path.of(exePath).name.substringBefore(".") } ?: exePath,
        cliProcessCreator = configuration.cliProcessCreator
      )
    }
    val config = configuration.createConnectionConfig()
    // The agent calls this creator with a docker config path and gets a registry-aware provider
    // for that path.
    val creator: DockerAuthProvider.Creator = DockerAuthProvider.Creator { dockerConfigPath ->
      DockerRegistryAwareAuthProvider(DockerAuthProvider.Default(cliFacade, dockerConfigPath))
    }
    agent.connect(config, cliFacade, creator)
  }
}
