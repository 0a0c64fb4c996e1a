package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.cli.model.imageBuildArgs
import java.io.File

/**
 * Builds a Dockerfile-based devcontainer from the given model.
 *
 * @property model of a `devcontainer.json` file.
 */
class DockerDevcontainerFromModelBuilder(model: DevcontainerJsonModel,
                                         devcontainerId: String) : DevcontainerFromModelBuilder(model, devcontainerId) {
  /**
   * Fails with an error if the deployment reports no created container or the agent cannot find it
   * by ID.
   */
  override suspend fun createContainer(agent: DockerAgent,
                                       devcontainerDir: File,
                                       labels: Map<String, String>,
                                       pathMapper: DockerAgentPathMapper,
                                       contextDir: File): DockerAgentContainer {
    // The image is built and a container created in one deployment.
    val containerId = deployWithResult(false, agent, labels, pathMapper, contextDir).createdAgentContainer?.containerId
    check(containerId != null) { "Cannot create devcontainer" }
    val container = agent.findContainer(containerId).getOrThrow()
    checkNotNull(container) { "Cannot find devcontainer with id: $containerId" }
    return container
  }

  /**
   * Only the image is built, with no labels and an identity path mapping, since no container is
   * created.
   */
  override suspend fun buildImage(agent: DockerAgent, devcontainerDir: File, contextDir: File): DockerAgentImage {
    val deployResult = deployWithResult(true, agent, emptyMap(), DockerAgentPathMapper { it }, contextDir)
    return checkNotNull(deployResult.agentImage) { "Cannot create image" }
  }

  /**
   * The image is built through the CLI with "docker buildx build", with arguments taken from the
   * deployment config and the model's git URL, using contextDir as the build context.
   */
  internal suspend fun deployWithResult(onlyImage: Boolean,
                      agent: DockerAgent,
                      labels: Map<String, String>,
                      pathMapper: DockerAgentPathMapper,
                      contextDir: File): DockerAgentApplication.ContainerUpdateResult {
    val config = toDeploymentConfig(model, onlyImage, devcontainerId, labels, contextDir)
    val cli = agent.cliFacade.docker()
    val imageBuilder = DockerCliImageBuilder(cli,
                                             listOf("buildx", "build") + imageBuildArgs(config, model.gitUrl),
                                             contextDir = contextDir.path)
    val deployment = agent.createDeployment(config, pathMapper)
    return deployment.deploy(imageBuilder)
  }
}
