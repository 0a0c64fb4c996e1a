/*
 * Abstract base for runtimes backed by one DockerAgentContainer. It sets out the container
 * operations that subclasses must provide, each returning a CompletableFuture. Its id and image id
 * are read from agentApplication on every access. Because these getters do not cache, they follow
 * whichever container the subclass currently exposes.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

public abstract class DockerContainerRuntime(context: DockerRuntimeContext, project: Project) :
  DockerPhysicalRuntime<DockerAgentContainer>(context, project) {
  public override val id: String
    get() = agentApplication.containerId

  public val imageId: String
    get() = agentApplication.imageId

  public abstract fun startContainer(): CompletableFuture<Unit>
  public abstract fun deleteContainer(): CompletableFuture<Unit>
  public abstract fun stopContainerAsync(): CompletableFuture<Unit>
  public abstract fun restartContainer(): CompletableFuture<Unit>
  public abstract fun pauseContainer(): CompletableFuture<Unit>
  public abstract fun unpauseContainer(): CompletableFuture<Unit>
  /**
   * The defaults ask for timestamps and a tail of 5000, and overrides inherit them, so callers
   * that omit both arguments get timestamped output limited by that tail.
   */
  public abstract fun showLog(showTimestamps: Boolean = true, tail: Int = 5000): CompletableFuture<DockerLogPipe>
  public abstract fun processesJson(): CompletableFuture<String>
  public abstract fun attach(): CompletableFuture<DockerTerminalPipe>
  /**
   * The command arrives as one string; splitting it into arguments is left to the implementation.
   */
  public abstract fun exec(command: String): CompletableFuture<DockerTerminalPipe>
  public abstract fun captureExecOutput(command: Array<String>, includeErr: Boolean): CompletableFuture<ByteArray>
  public abstract fun updateContainer(config: DockerAgentContainerConfig): CompletableFuture<Unit>
}
