package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.fields.ExpandableTextField

/**
 * Extracts "entrypoint" value from the UI and puts it into the deployment configuration.
 */
internal object EntrypointApplier : (DockerDeploymentConfiguration, LabeledComponent<ExpandableTextField>) -> Unit {
  override fun invoke(model: DockerDeploymentConfiguration, ui: LabeledComponent<ExpandableTextField>) {
    // A hidden field yields null, so a removed entrypoint fragment clears the stored value instead
    // of keeping stale text.
    model.entrypoint = ui.ifVisibleOrNull(EntrypointTextReader)
  }
}
