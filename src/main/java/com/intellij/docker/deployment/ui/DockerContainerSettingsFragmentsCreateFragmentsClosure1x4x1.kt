/*
 * Copies the model's entrypoint into the labeled expandable text field, using the (configuration,
 * labeled component) callback shape that fragment lambdas take.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.fields.ExpandableTextField

internal object DockerContainerSettingsFragmentsCreateFragmentsClosure1x4x1 : (DockerDeploymentConfiguration, LabeledComponent<ExpandableTextField>) -> Unit {

  override fun invoke(model: DockerDeploymentConfiguration, ui: LabeledComponent<ExpandableTextField>) {
    ui.component.text = model.entrypoint
  }
}
