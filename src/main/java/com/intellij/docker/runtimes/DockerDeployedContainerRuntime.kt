/*
 * Runtime for a container produced by a deployment. It adds the deployment task, the runtime that
 * showed deployment progress and a redeploy callback. Registering deployingRuntime as a disposable
 * child means disposing this runtime disposes it too, which calls its stopDeploy.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.runtimes.deploy.DockerContainerOrImageDeployer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal class DockerDeployedContainerRuntime(
  context: DockerRuntimeContext,
  project: Project,
  override val deployingRuntime: DockerDeployingRuntime,
  agentContainer: DockerAgentContainer,
  private val deployer: DockerContainerOrImageDeployer,
  private val redeploy: () -> Unit,
) : DockerApplicationRuntime(context, agentContainer, project),
    DockerDeployedRuntime {

  override val task: DeploymentTask<DockerDeploymentConfiguration> = deployer.deploymentTask

  /**
   * Computed once, on first read: the inherited navigatable if there is one, otherwise the one the
   * deployer computes. A null result is cached as well.
   */
  private val runtimeNavigatableDelegate = lazy { super.runtimeNavigatable ?: deployer.computeRuntimeNavigatable() }

  init {
    Disposer.register(this, deployingRuntime)
  }

  override val runtimeNavigatable: DockerRuntimeNavigatable? get() = runtimeNavigatableDelegate.value

  /**
   * Runs the callback supplied at construction.
   */
  override fun redeploy() = redeploy.invoke()
}
