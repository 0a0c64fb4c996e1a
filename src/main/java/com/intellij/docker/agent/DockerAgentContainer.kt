/*
 * Defines a handle to one container as seen by the agent. It wraps a docker-java Container
 * snapshot and derives its state and image fields from it. Lifecycle, logging, exec, copy and
 * update operations run asynchronously and report results or completion through CompletableFuture.
 * The exception is copyContentToContainer, which suspends and must be called from a coroutine.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.model.Container
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerAgentContainerInspection
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import org.jetbrains.annotations.ApiStatus
import java.io.InputStream
import java.util.concurrent.CompletableFuture

interface DockerAgentContainer : DockerAgentApplication {
  val containerAdditionalData: DockerAgentContainerInspection?

  val container: Container

  val containerId: String

  val containerName: String?

  val containerLabels: Map<String, String>

  val containerNames: Array<out String>

  /**
   * Recomputed from the container snapshot on every read, so it changes only when container does.
   */
  val containerState: DockerAgentContainerState
    get() = DockerAgentContainerState.forContainer(container)

  /**
   * Asserted non-null, so reading this throws if the snapshot has no image.
   */
  val imageName: String
    get() = container.image!!

  /**
   * Also asserted non-null and throws on a missing image id.
   */
  val imageId: String
    get() = container.imageId!!

  fun startContainer(): CompletableFuture<Unit>

  fun restartContainer(): CompletableFuture<Unit>

  fun stopContainer(): CompletableFuture<Unit>

  fun pauseContainer(): CompletableFuture<Unit>

  fun unpauseContainer(): CompletableFuture<Unit>

  fun killContainer(): CompletableFuture<Unit>

  fun deleteContainer(): CompletableFuture<Unit>

  /**
   * tail has no default, so a caller that keeps the withTimestamps default must pass tail by name.
   */
  fun showLog(withTimestamps: Boolean = true, tail: Int): CompletableFuture<DockerLogPipe>

  fun attach(): CompletableFuture<DockerTerminalPipe>

  fun exec(command: Array<String>, workingDir: String? = null, envVars: List<String> = emptyList()): CompletableFuture<DockerTerminalPipe>

  fun captureExecOutput(command: Array<String>, includeErr: Boolean): CompletableFuture<ByteArray>

  fun copyArchiveFromContainer(sourceDirPath: String): CompletableFuture<InputStream>

  /**
   * Returns nothing to wait on, unlike copyArchiveToContainerAsync, whose future signals
   * completion.
   */
  @Deprecated(message = "use copyArchiveToContainerAsync instead")
  fun copyArchiveToContainer(remoteDirPath: String, localDirPath: String)

  @ApiStatus.Obsolete
  fun copyArchiveToContainerAsync(remoteDirPath: String, localDirPath: String): CompletableFuture<Unit>

  /**
   * Takes the content as bytes in memory rather than from a local directory as the archive copies
   * do.
   */
  suspend fun copyContentToContainer(bytes: ByteArray, targetPath: String)

  fun waitForExit(): CompletableFuture<Int>

  fun computeProcessesJson(): CompletableFuture<String>

  fun deleteContainerWithVolumes(): CompletableFuture<Unit>

  fun updateContainer(config: DockerAgentContainerConfig): CompletableFuture<Unit>
}
