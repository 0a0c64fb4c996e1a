/*
 * Applies the env file field by writing its text to the configuration's envFilePath.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton

object DockerComposeDeploymentEditorCreateFragmentsClosure1x5x1 : (DockerDeploymentConfiguration, LabeledComponent<TextFieldWithBrowseButton>) -> Unit {
  override fun invoke(s: DockerDeploymentConfiguration, c: LabeledComponent<TextFieldWithBrowseButton>) {
    // A null from ifVisibleOrNull stores an empty string, so this step never leaves envFilePath
    // null.
    s.envFilePath = c.ifVisibleOrNull { component.text } ?: ""
  }
}
