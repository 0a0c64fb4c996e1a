/*
 * Base for turning a parsed devcontainer model into a running container. createFor picks the
 * compose builder when the model lists compose files, and the plain Docker builder otherwise.
 * buildDevcontainer calls the subclass's createContainer, runs the model's onCreateCommand in the
 * new container, then converts the container into a Devcontainer.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentPathMapper
import java.io.File
import org.slf4j.LoggerFactory

public abstract class DevcontainerFromModelBuilder {
  companion object {
    fun createFor(model: DevcontainerJsonModel, devcontainerId: String): DevcontainerFromModelBuilder {
      // Any non-null value selects compose, even an empty list.
      return if (model.dockerComposeFiles != null) {
        DockerComposeDevcontainerFromModelBuilder(model, devcontainerId)
      } else {
        DockerDevcontainerFromModelBuilder(model, devcontainerId)
      }
    }

    val logger = LoggerFactory.getLogger(DevcontainerFromModelBuilder::class.java)

    /**
     * Shell arguments that sleep in an endless loop, so the container's main process keeps
     * running.
     */
    val DEFAULT_OVERRIDE_COMMAND = arrayOf("-c", "while sleep 1000; do :; done")

    const val DEVCONTAINER_JSON_FILE_NAME: String = "devcontainer.json"
    const val DOT_DEVCONTAINER_JSON_FILE_NAME: String = ".devcontainer.json"
    const val DEVCONTAINER_FOLDER_FILE_NAME: String = ".devcontainer"
  }

  constructor(model: DevcontainerJsonModel, devcontainerId: String) {
    this.model = model
    this.devcontainerId = devcontainerId
  }

  val model: DevcontainerJsonModel
  val devcontainerId: String

  abstract suspend fun buildImage(agent: DockerAgent, devcontainerDir: File, contextDir: File): DockerAgentImage


  protected abstract suspend fun createContainer(
    agent: DockerAgent,
    devcontainerDir: File,
    labels: Map<String, String>,
    pathMapper: DockerAgentPathMapper,
    contextDir: File,
  ): DockerAgentContainer

  suspend fun buildDevcontainer(
    agent: DockerAgent,
    devcontainerDir: File,
    labels: Map<String, String>,
    pathMapper: DockerAgentPathMapper,
    contextDir: File,
  ): Devcontainer {
    val devcontainerContainer: DockerAgentContainer = createContainer(agent, devcontainerDir, labels, pathMapper, contextDir)
    // Runs after the container exists and before conversion, and is skipped when the model has no
    // such command.
    model.onCreateCommand?.let {
      it.execute(devcontainerContainer, agent)
    }
    return Devcontainer.run { devcontainerContainer.toDevcontainer(agent) }
  }
}
