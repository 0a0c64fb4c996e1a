/*
 * Runtime that represents a deployment while it is in progress and is tied to that deployment's
 * coroutine scope. Its name and attach-to-container flag are read from the deployer's task each
 * time they are requested, and stopping the deployment cancels the scope.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.runtimes.DockerDeployingRuntime
import com.intellij.docker.ui.utils.getDeploymentName
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class DockerContainerOrImageDeployerDeployAsyncDeployingRuntimeClosure1x1(
  deployPipe: DockerTerminalPipe.WithTty,
  private val deployer: DockerContainerOrImageDeployer,
  private val scope: CoroutineScope,
  project: Project?
) : DockerDeployingRuntime(deployPipe, project!!) {
  override val presentableName: String
    get() = deployer.task.source.getDeploymentName(deployer.task.configuration)

  override fun stopDeploy() {
    // Cancelling the job in the scope's context stops every coroutine launched in that scope,
    // including child jobs.
    scope.coroutineContext.cancel()
  }

  override fun isAttachToContainerNeeded(): Boolean = deployer.task.configuration.isAttachToContainerNeeded
}
