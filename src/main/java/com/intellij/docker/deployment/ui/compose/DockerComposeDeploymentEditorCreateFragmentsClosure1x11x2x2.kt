/*
 * Binds the compose up timeout text field to the configuration's upTimeout string. Reset copies
 * the stored value into the field, and apply writes the field back. Validation runs checkTimeout
 * and attaches any thrown error to the text field.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deploymentSource.checkTimeout
import com.intellij.docker.deploymentSource.toValidationInfo
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.LabeledComponentWithSuffix
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.execution.ui.utils.Fragment
import com.intellij.ui.components.JBTextField

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x2 :
  (Fragment<DockerDeploymentConfiguration, LabeledComponentWithSuffix<JBTextField>>) -> Unit {
  override fun invoke(field: Fragment<DockerDeploymentConfiguration, LabeledComponentWithSuffix<JBTextField>>) {
    field.name = DockerBundle.message("DockerComposeDeploymentEditor.up.timeout.name")
    field.apply = { c, editor ->
      val text: String = editor.ifVisibleOrNull { editor.component.text } ?: ""
      c.upTimeout = text
    }
    // The field is shown only for a non-blank timeout, so an empty stored value keeps it hidden.
    field.visible = { c -> c.upTimeout.isNotBlank() }
    field.editorGetter = { editor -> editor.component }
    field.reset = { c, editor -> editor.component.text = c.upTimeout }
    field.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.timeout.hint")
    field.actionDescription = DockerBundle.message("DockerComposeDeploymentEditor.up.timeout.desc")
    field.validation = { c, editor ->
      runCatching { checkTimeout(c) }.exceptionOrNull().toValidationInfo()?.forComponent(editor.component)
    }
  }
}
