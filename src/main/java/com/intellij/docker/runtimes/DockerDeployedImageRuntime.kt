/*
 * Image counterpart of the deployed container runtime. It wraps a DockerAgentImage and adds the
 * same deployment task, deploying runtime and redeploy callback. Disposing it also disposes the
 * deploying runtime, which init registers as its child.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.runtimes.deploy.DockerContainerOrImageDeployer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.runtime.deployment.DeploymentTask

internal class DockerDeployedImageRuntime(
  context: DockerRuntimeContext,
  project: Project,
  override val deployingRuntime: DockerDeployingRuntime,
  agentImage: DockerAgentImage,
  private val deployer: DockerContainerOrImageDeployer,
  private val redeploy: () -> Unit,
) : DockerImageRuntimeImpl(context, agentImage, project), DockerDeployedRuntime {

  override val task: DeploymentTask<DockerDeploymentConfiguration> = deployer.deploymentTask

  /**
   * Evaluated once; it falls back to the deployer's navigatable only when the inherited one is
   * null, and it caches whatever results.
   */
  private val runtimeNavigatableDelegate = lazy { super.runtimeNavigatable ?: deployer.computeRuntimeNavigatable() }

  init {
    Disposer.register(this, deployingRuntime)
  }

  override val runtimeNavigatable: DockerRuntimeNavigatable? get() = runtimeNavigatableDelegate.value

  override fun redeploy() = redeploy.invoke()
}
