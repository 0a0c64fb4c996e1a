/*
 * Applies the build-options field to the configuration. Before writing the value, it matches the
 * field's BuildKit mode to whether the owner's BuildKit tag button is visible.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.ui.utils.applyValueOrClearIfHidden
import com.intellij.openapi.ui.LabeledComponent

internal class DockerBuildSettingsFragmentsCreateFragmentsClosure1x5x2(private val owner: DockerBuildSettingsFragments) :
  (DockerDeploymentConfiguration, LabeledComponent<DockerBuildOptionsField>) -> Unit {
  override fun invoke(configuration: DockerDeploymentConfiguration, component: LabeledComponent<DockerBuildOptionsField>) {
    // the tag button is a lateinit property that may not be initialized yet
    val button = try {
      owner.myEnableBuildKitTagButton
    }
    catch (e: UninitializedPropertyAccessException) {
      // With no button yet, BuildKit mode is left unchanged and only the value below is applied.
      null
    }
    // A visible button enables BuildKit on the field, and a hidden one disables it.
    button?.apply {
      component.component.enableBuildKit(isVisible)
    }
    // This step runs whether or not the button exists.
    component.applyValueOrClearIfHidden(configuration)
  }
}
