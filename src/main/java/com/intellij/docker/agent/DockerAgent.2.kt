package com.intellij.docker.agent

import com.github.dockerjava.api.command.PullImageCmd
import com.intellij.docker.agent.impl.AuthConfigEx
import com.intellij.docker.agent.util.execOnIO
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

suspend fun withAgent(
  agent: DockerAgent,
  block: suspend (DockerAgent) -> Unit
) {
  // The ping fails fast on an unreachable daemon, before the block runs.
  try {
    execOnIO(agent.dockerClient.pingCmd())
    block(agent)
  }
  finally {
    // Disconnect runs even when the caller's coroutine is cancelled, so the connection is always
    // released.
    withContext(NonCancellable) {
      agent.disconnect()
    }
  }
}

fun DockerAgent.preparePullImageCmd(repositoryConfig: DockerAgentRepositoryConfig): PullImageCmd {
  val pullImageCmd = dockerClient.pullImageCmd(repositoryConfig.qualifiedRepository)
  repositoryConfig.authConfig?.let {
    pullImageCmd.withAuthConfig(AuthConfigEx(it))
  }
  // With no tag given, "latest" is pulled.
  pullImageCmd.withTag(repositoryConfig.tag ?: "latest")
  repositoryConfig.platform?.let { pullImageCmd.withPlatform(it) }
  return pullImageCmd
}
