package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration

/**
 * This field must be visible when its value is not null or blank.
 */
internal object CommandVisibility : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(model: DockerDeploymentConfiguration): Boolean {
    // Null, empty and whitespace-only commands all count as absent and keep the fragment hidden.
    return !model.command.isNullOrBlank()
  }
}
