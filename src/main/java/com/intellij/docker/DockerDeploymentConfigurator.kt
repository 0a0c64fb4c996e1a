package com.intellij.docker

import com.intellij.docker.deployment.ui.DockerFileDeploymentEditor
import com.intellij.docker.deployment.ui.DockerImageDeploymentEditor
import com.intellij.docker.deployment.ui.compose.DockerComposeDeploymentEditor
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.deployment.DeploymentSource

/**
 * Makes the deployment settings of new Docker run configurations of a project.
 */
class DockerDeploymentConfigurator(private val project: Project) {
  /**
   * Fresh settings for the source; a source that is a file becomes the configuration's source file,
   * stored relative to the project's folder.
   */
  fun createDefaultConfiguration(source: DeploymentSource): DockerDeploymentConfiguration =
    DockerDeploymentConfiguration().also { configuration ->
      source.file?.let { setSourceFile(project, configuration, it) }
    }

  /**
   * The settings page of a configuration deploying the source: a Dockerfile's, an image's or compose files'
   * (their services read locally); null for the other sources.
   */
  fun createEditor(source: DeploymentSource): SettingsEditor<DockerDeploymentConfiguration>? =
    when (source.type) {
      is DockerFileDeploymentSourceType -> DockerFileDeploymentEditor(project)
      is DockerImageDeploymentSourceType -> DockerImageDeploymentEditor(project)
      is DockerComposeDeploymentSourceType -> DockerComposeDeploymentEditor(project, null)
      else -> null
    }
}
