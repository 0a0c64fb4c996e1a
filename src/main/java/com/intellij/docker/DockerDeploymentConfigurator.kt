package com.intellij.docker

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
}
