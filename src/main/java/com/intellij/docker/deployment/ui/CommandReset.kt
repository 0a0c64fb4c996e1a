/*
 * Copies the configuration's command into the fragment's text field, the opposite direction to
 * CommandApplier.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.fields.ExpandableTextField

/**
 * Shows "command" value from deployment configuration on the UI.
 */
internal object CommandReset : (DockerDeploymentConfiguration, LabeledComponent<ExpandableTextField>) -> Unit {
  override fun invoke(model: DockerDeploymentConfiguration, ui: LabeledComponent<ExpandableTextField>) {
    // Runs whatever the visibility predicate says, so a hidden field still receives the stored
    // value.
    ui.component.text = model.command
  }
}
