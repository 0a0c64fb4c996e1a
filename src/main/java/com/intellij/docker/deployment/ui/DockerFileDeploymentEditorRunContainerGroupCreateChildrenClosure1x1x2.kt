/*
 * Copies the configuration's container name into the text field of the labeled component, the
 * reverse of the closure that stores the name back.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.JBTextField

internal object DockerFileDeploymentEditorRunContainerGroupCreateChildrenClosure1x1x2 : (DockerDeploymentConfiguration, LabeledComponent<JBTextField>) -> Unit {
  override fun invoke(settings: DockerDeploymentConfiguration, ui: LabeledComponent<JBTextField>) {
    ui.component.text = settings.containerName
  }
}
