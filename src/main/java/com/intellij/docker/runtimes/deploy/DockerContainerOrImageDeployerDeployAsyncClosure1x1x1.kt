/*
 * Suspending function object that performs the agent deployment. It asks the deployer for a
 * BuildKit image builder built from the deployment config, which is null when BuildKit is off,
 * then returns the container update result of deployingAgent.deploy.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import kotlinx.coroutines.CoroutineScope

internal class DockerContainerOrImageDeployerDeployAsyncClosure1x1x1(
  private val deployingAgent: DockerAgentDeployment,
  private val deployer: DockerContainerOrImageDeployer,
  private val dockerAgentDeploymentConfig: DockerAgentDeploymentConfig,
  private val enableBuildKit: Boolean,
) : suspend (CoroutineScope) -> DockerAgentApplication.ContainerUpdateResult {
  override suspend fun invoke(scope: CoroutineScope): DockerAgentApplication.ContainerUpdateResult {
    // with(deployer) supplies the receiver that the member extension getCustomImageBuilder needs.
    val imageBuilder = with(deployer) { dockerAgentDeploymentConfig.getCustomImageBuilder(enableBuildKit) }
    return deployingAgent.deploy(imageBuilder)
  }
}
