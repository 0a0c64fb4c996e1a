package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.DockerAgentPathMapperImpl
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.execution.process.ProcessOutput
import com.intellij.remoteServer.util.ServerRuntimeException
import kotlinx.coroutines.runBlocking

/**
 * One container of a [RemoteDockerRuntime], as the run targets start, use and remove it.
 */
class RemoteDockerApplicationRuntime private constructor(val dockerRuntime: RemoteDockerRuntime,
                                                         val agentContainer: DockerAgentContainer) {
  val agent: DockerAgent
    get() = dockerRuntime.agent

  val containerId: String
    get() = agentContainer.containerId

  /**
   * Starts the container and waits until it runs; its process is then reached through exec or attach.
   */
  @Throws(ServerRuntimeException::class)
  fun startAndAttach() {
    try {
      agentContainer.startContainer().get()
    }
    catch (e: Exception) {
      throw ServerRuntimeException(e)
    }
  }

  /**
   * Starts the container attached to its output and waits for it to exit.
   */
  fun startAndGetOutput(): ProcessOutput {
    val result = dockerRuntime.dockerCommunicator.execAsyncWithResult(listOf("start", "--attach", containerId)).await()
    return ProcessOutput(result.stdOut.joinToString(""), result.stdErr.joinToString(""), result.exitCode, false)
  }

  fun removeContainer() {
    agentContainer.deleteContainer().get()
  }

  companion object {
    @JvmStatic
    fun create(dockerRuntime: RemoteDockerRuntime, agentContainer: DockerAgentContainer): RemoteDockerApplicationRuntime =
      RemoteDockerApplicationRuntime(dockerRuntime, agentContainer)

    /**
     * Creates (does not start) a container from [config]; its image must be present.
     */
    @JvmStatic
    @Throws(ServerRuntimeException::class)
    fun create(dockerRuntime: RemoteDockerRuntime, config: DockerAgentDeploymentConfig): RemoteDockerApplicationRuntime {
      val deployment = dockerRuntime.agent.createDeployment(config, DockerAgentPathMapperImpl(dockerRuntime.project, dockerRuntime.account))
      val container = runBlocking { deployment.deploy() }.createdAgentContainer
                      ?: throw ServerRuntimeException("No container was created for ${config.deploymentName}")
      return RemoteDockerApplicationRuntime(dockerRuntime, container)
    }

    /**
     * Like [create], pulling first each image tag of [config] that the runtime does not have.
     */
    @JvmStatic
    @Throws(ServerRuntimeException::class)
    fun createWithPullImage(dockerRuntime: RemoteDockerRuntime, config: DockerAgentDeploymentConfig): RemoteDockerApplicationRuntime {
      for (imageName in config.imageTags.orEmpty()) {
        if (dockerRuntime.findImageByNameOrId(imageName) == null) dockerRuntime.pullImage(imageName)
      }
      return create(dockerRuntime, config)
    }
  }
}
