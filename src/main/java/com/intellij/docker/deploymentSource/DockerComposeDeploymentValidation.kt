/*
 * Validation checks for a Docker Compose deployment configuration. Each check returns normally
 * when its field is valid and throws RuntimeConfigurationException with a localized message when
 * it is not. Blank optional fields such as the env file, timeout and project name are skipped. The
 * compose file is the only required field. toValidationInfo turns a thrown exception's message
 * into dialog ValidationInfo.
 */
package com.intellij.docker.deploymentSource

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.getSourceFile
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.text.nullize
import java.io.File

/**
 * A null receiver or a null message yields null, meaning there is nothing to show.
 */
fun Throwable?.toValidationInfo() = this?.message?.let { ValidationInfo(it.asNlsSafe()) }

fun checkEnvFile(config: DockerDeploymentConfiguration) {
  // nullize(true) turns a blank path into null, so an unset env file passes.
  val path = config.envFilePath?.nullize(true)
  if (path != null) {
    val file = File(path)
    if (!file.exists()) {
      throw RuntimeConfigurationException(
        DockerBundle.message("DockerComposeDeploymentEditor.env.file.does.not.exist", file.absolutePath))
    }
    // Existence is checked first, so a missing path is reported as missing and not as a directory.
    if (file.isDirectory) {
      throw RuntimeConfigurationException(
        DockerBundle.message("DockerComposeDeploymentEditor.env.file.not.valid", file.absolutePath)
      )
    }
  }
}


fun checkTimeout(config: DockerDeploymentConfiguration) {
  val upTimeout = config.upTimeout
  if (upTimeout.isBlank()) return
  // Given "abc", the check reports that the value is not an integer, "-5" is reported as below
  // zero and "1001" as too large, while "0" and "1000" both pass.
  if (upTimeout.toIntOrNull() == null) {
    throw RuntimeConfigurationException(
      DockerBundle.message("DockerComposeDeploymentEditor.up.timeout.dialog.message.not.valid.integer", upTimeout))
  }
  else if (upTimeout.toInt() < 0) {
    throw RuntimeConfigurationException(
      DockerBundle.message("DockerComposeDeploymentEditor.up.timeout.dialog.message.timeout.cannot.be.less"))
  }
  else if (upTimeout.toInt() > 1000) {
    throw RuntimeConfigurationException(
      DockerBundle.message("DockerComposeDeploymentEditor.up.timeout.dialog.message.timeout.cannot.be.greater"))
  }
}

fun checkProjectName(config: DockerDeploymentConfiguration) {
  if (config.composeProjectName.isBlank()) return
  // The pattern must match the whole name, using only letters, digits, underscores and hyphens:
  // "my_app-1" passes, while "my app" and "app.v2" fail.
  if (!Regex("([a-zA-Z_\\-0-9])+").matches(config.composeProjectName)) {
    throw RuntimeConfigurationException(
      DockerBundle.message("DockerComposeDeploymentEditor.dialog.message.not.valid.project.name", config.composeProjectName))
  }
}

fun checkComposeFile(project: Project, config: DockerDeploymentConfiguration) {
  val composeFile = project.getSourceFile(config)
  // A null result from getSourceFile is reported as a missing path.
  if (composeFile == null) {
    throw RuntimeConfigurationException(DockerBundle.message("DockerComposeDeploymentSourceType.error.path.required"))
  }
  // This rejects directories as well as paths that do not exist.
  if (!composeFile.exists() || !composeFile.isFile) {
    throw RuntimeConfigurationException(
      DockerBundle.message("DockerComposeDeploymentSourceType.error.file.does.not.exist", composeFile)
    )
  }
}
