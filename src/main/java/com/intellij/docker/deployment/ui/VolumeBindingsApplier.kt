package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.openapi.ui.LabeledComponent

/**
 * Extracts "Bind Mounts" value from the UI and puts it into the deployment configuration.
 */
internal object VolumeBindingsApplier
  : (DockerDeploymentConfiguration, LabeledComponent<DockerVolumeBindingsField>) -> Unit {
  override fun invoke(model: DockerDeploymentConfiguration,
                      ui: LabeledComponent<DockerVolumeBindingsField>) {
    // Unlike the text fields, a hidden fragment stores an empty mutable list, never null, so
    // volumeBindings stays non-null.
    model.volumeBindings = ui.ifVisibleOrNull(VolumeBindingsReader) ?: mutableListOf()
  }
}
