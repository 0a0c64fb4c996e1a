/*
 * Copies the configuration's environment variables into the DockerEnvVarsField, doing for that
 * field what CommandReset and VolumeBindingsReset do for theirs.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.openapi.ui.LabeledComponent

/**
 * Shows "Environment variables" value from deployment configuration on the UI.
 */
internal object DockerContainerSettingsFragmentsCreateFragmentsClosure1x7x1 : (DockerDeploymentConfiguration, LabeledComponent<DockerEnvVarsField>) -> Unit {
  override fun invoke(model: DockerDeploymentConfiguration,
                      ui: LabeledComponent<DockerEnvVarsField>) {
    ui.component.setEnvVars(model.envVars)
  }
}
