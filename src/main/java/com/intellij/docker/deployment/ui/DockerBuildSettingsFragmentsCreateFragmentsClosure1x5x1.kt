/*
 * Resets the build-options field from the configuration. It first sets the field's BuildKit mode
 * from isBuildKitEnabled and then reloads the editor from the same configuration.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.openapi.ui.LabeledComponent

internal object DockerBuildSettingsFragmentsCreateFragmentsClosure1x5x1 : (DockerDeploymentConfiguration, LabeledComponent<DockerBuildOptionsField>) -> Unit {
  override fun invoke(configuration: DockerDeploymentConfiguration, component: LabeledComponent<DockerBuildOptionsField>) {
    component.component.enableBuildKit(configuration.isBuildKitEnabled)
    component.component.resetEditorFrom(configuration)
  }
}
