package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.openapi.ui.LabeledComponent

/**
 * Shows "Bind Mounts" value from deployment configuration on the UI.
 */
internal object VolumeBindingsReset
  : (DockerDeploymentConfiguration, LabeledComponent<DockerVolumeBindingsField>) -> Unit {
  override fun invoke(model: DockerDeploymentConfiguration,
                      ui: LabeledComponent<DockerVolumeBindingsField>) {
    // The false flag is passed through unchanged to setBindings; its effect lives in
    // DockerVolumeBindingsField.
    ui.component.setBindings(model.volumeBindings, false)
  }
}
