/*
 * Copies the configuration's stored profiles into the comma-separated field, the reverse of the
 * closure that applies them.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.ui.components.CommaSeparatedField
import com.intellij.openapi.ui.LabeledComponent

/**
 * Shows the stored profiles in the field.
 */
internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x3x2 : (DockerDeploymentConfiguration, LabeledComponent<CommaSeparatedField<String>>) -> Unit {
  override fun invoke(s: DockerDeploymentConfiguration, c: LabeledComponent<CommaSeparatedField<String>>) {
    c.component.values = s.profiles
  }
}
