package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.JBTextField

/**
 * Stores the group's container name, which is empty while the name field is hidden.
 */
internal class DockerFileDeploymentEditorRunContainerGroupCreateChildrenClosure1x1x3(private val group: DockerFileDeploymentEditor.RunContainerGroup)
  : (DockerDeploymentConfiguration, LabeledComponent<JBTextField>) -> Unit {
  override fun invoke(settings: DockerDeploymentConfiguration, ui: LabeledComponent<JBTextField>) {
    settings.containerName = group.containerName
  }
}
