package com.intellij.docker.deploymentSource

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType
import java.io.File

/**
 * A source that a Docker run configuration deploys as one thing: a Dockerfile, an image or compose files.
 */
abstract class DockerSingletonDeploymentSourceType(id: String) : DeploymentSourceType<Any>(id) {
  /**
   * The name a deployment of this source shows in the Services view.
   */
  open fun getPresentableDeploymentName(configuration: DockerDeploymentConfiguration, server: RemoteServer<DockerCloudConfiguration>?): String =
    getPresentableContainerNamePiece(configuration, server)

  companion object {
    /**
     * The container name when one is set, else the image tag, else the source file's name.
     */
    @JvmStatic
    fun getPresentableContainerNamePiece(configuration: DockerDeploymentConfiguration, server: RemoteServer<DockerCloudConfiguration>?): String =
      configuration.containerName?.takeIf { it.isNotBlank() }
      ?: configuration.theOnlyImageTag?.takeIf { it.isNotBlank() }
      ?: configuration.sourceFilePath?.takeIf { it.isNotBlank() }?.let { File(it).name }
      ?: ""
  }
}
