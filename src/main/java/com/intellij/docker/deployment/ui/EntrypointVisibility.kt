package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration

/**
 * This field must be visible when its value is not null or blank.
 */
internal object EntrypointVisibility : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(model: DockerDeploymentConfiguration): Boolean {
    // Whitespace-only text counts as absent, so such a value keeps the fragment hidden when the
    // model is reset.
    return !model.entrypoint.isNullOrBlank()
  }
}
