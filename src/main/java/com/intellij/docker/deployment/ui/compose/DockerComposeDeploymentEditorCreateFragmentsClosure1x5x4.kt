/*
 * Validates the env file setting by running checkEnvFile on the configuration. Any thrown
 * exception becomes a ValidationInfo attached to the editor's env file field component. A check
 * that finishes normally yields null.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deploymentSource.checkEnvFile
import com.intellij.docker.deploymentSource.toValidationInfo
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo

/**
 * The editor is kept only so that the message can point at its env file field.
 */
class DockerComposeDeploymentEditorCreateFragmentsClosure1x5x4(
  private val editor: DockerComposeDeploymentEditor
) : (DockerDeploymentConfiguration, LabeledComponent<TextFieldWithBrowseButton>) -> ValidationInfo? {
  override fun invoke(
    s: DockerDeploymentConfiguration,
    labeledComponent: LabeledComponent<TextFieldWithBrowseButton>
  ): ValidationInfo? =
    // Any failure of the env file check becomes a validation message on the env file field
    runCatching { checkEnvFile(s) }
      .exceptionOrNull()
      .toValidationInfo()
      ?.forComponent(editor.myEnvFileField.component)
}
