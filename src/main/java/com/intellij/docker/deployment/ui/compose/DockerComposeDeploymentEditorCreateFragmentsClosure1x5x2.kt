/*
 * Resets the env file field by copying the configuration's envFilePath into its text field.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton

object DockerComposeDeploymentEditorCreateFragmentsClosure1x5x2 : (DockerDeploymentConfiguration, LabeledComponent<TextFieldWithBrowseButton>) -> Unit {
  override fun invoke(s: DockerDeploymentConfiguration, c: LabeledComponent<TextFieldWithBrowseButton>) {
    // A null path shows as an empty field, which matches the empty string the apply step writes
    // back.
    c.component.text = s.envFilePath ?: ""
  }
}
