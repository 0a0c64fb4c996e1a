/*
 * Defines the contract for a Docker agent and two helpers built on it. The agent is connected with
 * a config, a CLI facade and an auth provider creator. It then lists or finds containers,
 * networks, volumes and images through suspend calls that return a DockerResult. The deprecated
 * blocking members wrap those calls in runBlocking and collapse a missing value to null or an
 * empty array. withAgent pings the daemon, runs a block and then disconnects, and
 * preparePullImageCmd builds a docker-java pull command from a repository config.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.DockerClient
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.impl.DockerAgentImpl
import com.intellij.docker.agent.impl.DockerResult
import com.intellij.docker.agent.settings.DockerAgentAdvancedSettingsProvider
import java.io.InputStream
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import com.github.dockerjava.api.command.PullImageCmd
import com.intellij.docker.agent.impl.AuthConfigEx
import com.intellij.docker.agent.util.execOnIO
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

interface DockerAgent {

  suspend fun connect(config: DockerAgentConfig,
                      cliFacade: DockerCliFacade,
                      authProviderCreator: DockerAuthProvider.Creator)

  val isConnected: Boolean

  fun disconnect()

  val dockerClient: DockerClient
  val cliFacade: DockerCliFacade

  val advancedSettingsProvider: DockerAgentAdvancedSettingsProvider?

  fun createDeployment(config: DockerAgentDeploymentConfig, pathMapper: DockerAgentPathMapper): DockerAgentDeployment

  /**
   * @return Result<DockerAgentContainer> equivalent to findContainerBlocking function, but the state is stored in the Result object
   */
  suspend fun findContainer(id: String): DockerResult<DockerAgentContainer>

  suspend fun findNetwork(id: String): DockerResult<DockerAgentNetwork>

  @Deprecated("use suspend findContainer function")
  fun findContainerBlocking(id: String): DockerAgentContainer? {
    return runBlocking {
      findContainer(id).getOrNull()
    }
  }

  /**
   * Each read runs a new query. A failed query and an empty list both yield an empty array, so
   * callers cannot tell them apart.
   */
  @get:Deprecated("use suspend obtainContainers function")
  val containers: Array<DockerAgentContainer>
    get() = runBlocking {
      obtainContainers().getOrNull() ?: emptyArray()
    }

  /**
   * @return Result<DockerAgentNetwork> equivalent to networks function, but the state is stored in the Result object
   */
  suspend fun obtainNetworks(): DockerResult<Array<DockerAgentNetwork>>

  /**
   * Same blocking fallback as containers: a failed query reads as no networks.
   */
  @get:Deprecated("use suspend obtainNetworks function")
  val networks: Array<DockerAgentNetwork>
    get() = runBlocking {
      obtainNetworks().getOrNull() ?: emptyArray()
    }

  suspend fun loadImage(stream: InputStream): DockerResult<Unit>

  /**
   * @return Result<DockerAgentVolume> equivalent to volumes function, but the state is stored in the Result object
   */
  suspend fun obtainVolumes(): DockerResult<Array<DockerAgentVolume>>

  /**
   * Same blocking fallback as containers: a failed query reads as no volumes.
   */
  @get:Deprecated("use suspend obtainVolumes function")
  val volumes: Array<DockerAgentVolume>
    get() = runBlocking {
      obtainVolumes().getOrNull() ?: emptyArray()
    }

  /**
   * @return Result<DockerAgentContainer> equivalent to containers function, but the state is stored in the Result object
   */
  suspend fun obtainContainers(): DockerResult<Array<DockerAgentContainer>>
  /**
   * @return Result<DockerAgentImage> equivalent to getImages function, but the state is stored in the Result object
   */
  suspend fun obtainImages(label: String? = null, all: Boolean = false): DockerResult<Array<DockerAgentImage>>

  @Deprecated("use suspend obtainImages function")
  fun getImages(label: String?, all: Boolean): Array<DockerAgentImage> {
    return runBlocking {
      obtainImages(label, all).getOrNull() ?: emptyArray()
    }
  }

  @Deprecated("use suspend obtainImages function")
  fun getImages(label: String?): Array<DockerAgentImage> {
    return getImages(label, false)
  }

  suspend fun findImageByIdOrTag(idPrefixOrTag: String): DockerResult<DockerAgentImage>

  @Deprecated("use suspend  pullImageWithProgressCallback function")
  fun pullImage(config: DockerAgentRepositoryConfig, callback: DockerAgentProgressCallback): OngoingProcess {
    return runBlocking {
      pullImageWithProgressCallback(config, callback)
    }
  }

  suspend fun pullImageWithProgressCallback(config: DockerAgentRepositoryConfig, callback: DockerAgentProgressCallback): OngoingProcess

  fun asyncPullImage(repositoryConfig: DockerAgentRepositoryConfig): CompletableFuture<BlockingQueue<ByteArray>>

  fun createImageBuilder(): DockerImageBuilder

  fun removeVolume(volumeName: String): CompletableFuture<Void?>

  fun attachEventListener(listener: DockerEvent.Listener)

  fun removeEventListener(listener: DockerEvent.Listener)

  fun resizeContainerTty(containerId: String, columns: Int, rows: Int)

  interface DockerImageBuilder {
    fun asyncBuildImage(buildConfig: DockerAgentDeploymentConfig): CompletableFuture<BlockingQueue<ByteArray>>
  }

  companion object {
    @JvmOverloads
    @JvmStatic
    fun createInstance(scope: CoroutineScope = CoroutineScope(SupervisorJob())): DockerAgent {
      return DockerAgentImpl(scope)
    }
  }
}

suspend fun withAgent(
  agent: DockerAgent,
  block: suspend (DockerAgent) -> Unit
) {
  try {
    // The ping runs before the block, so an unreachable daemon throws before any work starts, and
    // the finally still disconnects.
    execOnIO(agent.dockerClient.pingCmd())
    block(agent)
  }
  finally {
    // NonCancellable lets disconnect run even when the surrounding coroutine has been cancelled or
    // the block threw.
    withContext(NonCancellable) {
      agent.disconnect()
    }
  }
}

fun DockerAgent.preparePullImageCmd(repositoryConfig: DockerAgentRepositoryConfig): PullImageCmd {
  val pullImageCmd = dockerClient.pullImageCmd(repositoryConfig.qualifiedRepository)
  // Credentials are attached, wrapped in AuthConfigEx, only when the config has them; otherwise
  // the command carries no auth.
  repositoryConfig.authConfig?.let {
    pullImageCmd.withAuthConfig(AuthConfigEx(it))
  }
  // A null tag falls back to "latest", so a config with repository "ubuntu" and no tag pulls
  // ubuntu:latest.
  pullImageCmd.withTag(repositoryConfig.tag ?: "latest")
  // The platform is set only when one is given; otherwise the command leaves it unset.
  repositoryConfig.platform?.let { pullImageCmd.withPlatform(it) }
  return pullImageCmd
}
