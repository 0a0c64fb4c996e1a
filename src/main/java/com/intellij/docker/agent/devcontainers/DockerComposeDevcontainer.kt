/*
 * Runs a devcontainer as a Docker Compose project, mapping start, stop and delete to compose "up",
 * "stop" and "down" with the project name and first compose file taken from the container's
 * compose data.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.util.getComposeData
import com.intellij.docker.agent.util.nullize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DockerComposeDevcontainer(agentContainer: DockerAgentContainer, agent: DockerAgent) : Devcontainer(agentContainer, agent) {
  private val cli = agent.cliFacade.docker()

  /**
   * Reuses the name a DockerDevcontainer derives for the same container and agent, prefixed with
   * "Compose: ".
   */
  override val containerName: String = "Compose: " + DockerDevcontainer(agentContainer, agent).containerName

  override suspend fun doStart() {
    // --no-recreate leaves already existing service containers as they are instead of rebuilding
    // them.
    compose(cli, "up", arrayOf("-d", "--no-recreate"))
  }

  override suspend fun stop() {
    compose(cli, "stop", emptyArray())
  }

  override suspend fun delete() {
    // Fails with IllegalStateException when the container has no compose data.
    val data = agentContainer.getComposeData() ?: error("Compose devcontainer is not valid")
    cli.execAsync(listOf("compose", "-f", data.files.first().path, "-p", data.project, "down")).await()
  }

  /**
   * Example: label "db,cache" and main service "app" give db, cache, app; with no label no
   * services are named, so compose acts on the whole project.
   */
  private suspend fun compose(dockerCli: DockerCli, command: String, args: Array<String>) {
    val data = agentContainer.getComposeData() ?: error("Compose devcontainer is not valid")
    // Extra services listed in the label are started together with the main one
    val services = agentContainer.containerLabels[IDEA_COMPOSE_DEVCONTAINER_SERVICES_LABEL]?.nullize()
      ?.let { it.split(",") + data.service }?.distinct()?.toTypedArray() ?: emptyArray()
    val mainFile = data.files.first().path
    withContext(Dispatchers.IO) {
      dockerCli.execAsync(listOf("compose", "-f", mainFile, "-p", data.project, command, *args, *services)).await()
    }
  }

  companion object {
    const val IDEA_COMPOSE_DEVCONTAINER_SERVICES_LABEL = "com.intellij.devcontainer.compose.services"
  }
}
