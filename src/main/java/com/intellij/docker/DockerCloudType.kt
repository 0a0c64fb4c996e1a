package com.intellij.docker

import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.ServerType
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType
import javax.swing.Icon

/**
 * The Docker kind of remote server: each Docker connection is a server of this type with a [DockerCloudConfiguration].
 */
class DockerCloudType : ServerType<DockerCloudConfiguration>("docker") {
  override fun getPresentableName(): String = DockerBundle.message("DockerCloudType.presentable.name")

  override fun getIcon(): Icon = DockerIcons.Docker

  override fun createDefaultConfiguration(): DockerCloudConfiguration = DockerCloudConfiguration.createDefault()

  override fun getHelpTopic(): String = "reference.settings.docker"

  fun createDeploymentConfigurator(project: Project): DockerDeploymentConfigurator = DockerDeploymentConfigurator(project)

  companion object {
    @JvmStatic
    fun getInstance(): DockerCloudType = EP_NAME.findExtension(DockerCloudType::class.java)!!

    /**
     * The kind of run configuration that deploys to Docker connections.
     */
    @JvmStatic
    fun getRunConfigurationType(): ConfigurationType = DeployToServerConfigurationType.getDeployConfigurationType(getInstance())
  }
}
