/*
 * Stores the profiles from the comma-separated field into the configuration's profiles.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.ui.components.CommaSeparatedField
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.openapi.ui.LabeledComponent

/**
 * Applies the profiles; a hidden fragment stores none.
 */
internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x3x1 : (DockerDeploymentConfiguration, LabeledComponent<CommaSeparatedField<String>>) -> Unit {
  override fun invoke(s: DockerDeploymentConfiguration, c: LabeledComponent<CommaSeparatedField<String>>) {
    // A null from ifVisibleOrNull is stored as an empty list, so values left in a hidden field are
    // not saved.
    s.profiles = c.ifVisibleOrNull { component.values } ?: emptyList()
  }
}
