/*
 * Validates the configuration's compose file setting and, when a problem is found, returns
 * validation info attached to the files text field.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deploymentSource.checkComposeFile
import com.intellij.docker.deploymentSource.toValidationInfo
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.ValidationInfo

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x1x3(private val editor: DockerComposeDeploymentEditor) : (DockerDeploymentConfiguration, LabeledComponent<ComposeFilesTextFieldEx>) -> ValidationInfo? {

  override fun invoke(s: DockerDeploymentConfiguration, c: LabeledComponent<ComposeFilesTextFieldEx>): ValidationInfo? {
    val project = editor.project
    // runCatching turns any exception from checkComposeFile into a value, so it is not thrown. The
    // ?. chain returns null whenever toValidationInfo does.
    return runCatching { checkComposeFile(project, s) }.exceptionOrNull().toValidationInfo()?.forComponent(c.component)
  }
}
