package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.fields.ExpandableTextField

/**
 * Extracts "command" value from the UI and puts it into the deployment configuration.
 */
internal object CommandApplier : (DockerDeploymentConfiguration, LabeledComponent<ExpandableTextField>) -> Unit {

  override fun invoke(model: DockerDeploymentConfiguration, ui: LabeledComponent<ExpandableTextField>) {
    // A hidden field yields null, so hiding the command fragment clears the command rather than
    // saving leftover text.
    model.command = ui.ifVisibleOrNull(CommandTextReader)
  }
}
