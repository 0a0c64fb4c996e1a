package com.intellij.docker.action.images

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * The work done on the temporary agent connection of the current server: saves the image from it and loads it
 * into the selected server.
 */
internal class DockerTransferImageActionDoPerformActionClosure1x1x1(
  private val project: Project,
  private val selectedServer: RemoteServer<DockerCloudConfiguration>,
  private val fullImageName: String,
  private val currentServer: RemoteServer<DockerCloudConfiguration>,
  private val runtime: DockerImageRuntime,
  private val imageName: String,
  private val imageTag: String,
) : suspend (DockerAgent) -> Unit {
  override suspend fun invoke(agent: DockerAgent) {
    agent.transferImage(project, selectedServer, fullImageName, currentServer, runtime, imageName, imageTag)
  }
}
