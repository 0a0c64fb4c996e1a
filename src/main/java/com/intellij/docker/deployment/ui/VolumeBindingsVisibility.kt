package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration

/**
 * This field must be visible when its value is not empty.
 */
internal object VolumeBindingsVisibility : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(model: DockerDeploymentConfiguration): Boolean {
    // An empty list hides the fragment, matching the empty list the applier stores when it is
    // hidden.
    return model.volumeBindings.isNotEmpty()
  }
}
