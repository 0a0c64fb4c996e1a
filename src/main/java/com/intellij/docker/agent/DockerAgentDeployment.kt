package com.intellij.docker.agent

import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * One deployment of a [DockerAgentDeploymentConfig]: builds or pulls the image and creates the
 * container. Progress goes to the pipe of a [DeployTtyPrinter] found in the coroutine context.
 */
interface DockerAgentDeployment {
  suspend fun deploy(imageBuilder: DockerImageBuilder? = null): DockerAgentApplication.ContainerUpdateResult

  fun deployAsync(imageBuilder: DockerImageBuilder? = null): CompletableFuture<DockerAgentApplication.ContainerUpdateResult>

  class DeployTtyPrinter(val pipe: DockerTerminalPipe.WithTty) : AbstractCoroutineContextElement(DeployTtyPrinterKey)

  object DeployTtyPrinterKey : CoroutineContext.Key<DeployTtyPrinter>
}
