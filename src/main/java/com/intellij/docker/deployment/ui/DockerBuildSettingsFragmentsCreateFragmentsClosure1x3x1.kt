/*
 * Reset step for the image tag fragment: it overwrites the labeled text field with the
 * configuration's joined image tags, dropping whatever text the field held before.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.openapi.ui.LabeledComponent
import javax.swing.JTextField

internal object DockerBuildSettingsFragmentsCreateFragmentsClosure1x3x1 : (DockerDeploymentConfiguration, LabeledComponent<JTextField>) -> Unit {
  override fun invoke(model: DockerDeploymentConfiguration, ui: LabeledComponent<JTextField>) {
    ui.component.text = model.allImageTagsJoined
  }
}
