package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.cli.model.DockerRunCliValidator
import com.intellij.docker.agent.cli.model.NormalizedCommandLine
import com.intellij.openapi.project.Project
import java.io.File

/**
 * The `docker run` options of a run configuration or a Docker target. Relative `--env-file` paths are read from the
 * context folder when one is set.
 */
class DockerRunOptionsField(project: Project?) : DockerCliOptionsField(project) {
  private var contextFolder: File? = null

  fun setContextFolder(contextFolder: File?) {
    this.contextFolder = contextFolder
  }

  override fun createValidator(): NormalizedCommandLine.CliValidator =
    DockerRunCliValidator().also { it.contextFolder = contextFolder }

  override fun applyValueTo(model: DockerDeploymentConfiguration) {
    model.runCliOptions = text
  }

  override fun clearValue(model: DockerDeploymentConfiguration) {
    model.runCliOptions = ""
  }

  override fun resetEditorFrom(model: DockerDeploymentConfiguration) {
    text = model.runCliOptions ?: ""
  }
}
