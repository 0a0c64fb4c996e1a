package com.intellij.docker.deploymentSource

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerIcons
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.deployment.DeploymentSource
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType
import java.io.File
import javax.swing.Icon

/**
 * A source that a Docker run configuration deploys as one thing: a Dockerfile, an image or compose files.
 */
abstract class DockerSingletonDeploymentSourceType(id: String) : DeploymentSourceType<Any>(id) {
  /**
   * The one source of this type that every run configuration of it shares; the file deployed is kept in the
   * deployment configuration ([DockerDeploymentConfiguration.sourceFilePath]), not in the source.
   */
  val singletonSource: DeploymentSource = SingletonSource(this)

  /**
   * The name a deployment of this source shows in the Services view.
   */
  open fun getPresentableDeploymentName(configuration: DockerDeploymentConfiguration, server: RemoteServer<DockerCloudConfiguration>?): String =
    getPresentableContainerNamePiece(configuration, server)

  /**
   * The name a run configuration of this source takes after its source file changes: the file's name; null when no
   * file is set.
   */
  open fun suggestConfigurationName(configuration: DockerDeploymentConfiguration): String? =
    configuration.sourceFilePath?.takeIf { it.isNotBlank() }?.let { File(it).name }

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

private class SingletonSource(private val type: DockerSingletonDeploymentSourceType) : DeploymentSource {
  override fun getPresentableName(): String = type.id

  override fun getIcon(): Icon = DockerIcons.Docker

  override fun isValid(): Boolean = true

  override fun getType(): DeploymentSourceType<*> = type
}
