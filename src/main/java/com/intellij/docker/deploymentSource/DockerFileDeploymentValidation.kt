/*
 * Checks that a Dockerfile deployment names a source path and that the path resolves to an
 * existing regular file, throwing a localized configuration error otherwise.
 */
package com.intellij.docker.deploymentSource

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.getSourceFile
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

fun checkDockerFile(project: Project, config: DockerDeploymentConfiguration) {
  // A blank path fails here, before any resolution is attempted.
  val filePath = config.sourceFilePath.nullize(true) ?: throw RuntimeConfigurationException(
    DockerBundle.message("DockerFileDeploymentSourceType.error.path.required"))
  val file = project.getSourceFile(filePath)
  if (file == null || !file.exists() || !file.isFile) {
    throw RuntimeConfigurationError(
      DockerBundle.message("DockerFileDeploymentSourceType.error.dockerfile.does.not.exist", file?.absolutePath ?: filePath))
  }
}
