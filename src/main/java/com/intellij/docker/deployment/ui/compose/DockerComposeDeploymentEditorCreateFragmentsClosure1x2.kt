/*
 * Sets up the compose project name fragment. Reset copies the stored name into the text field, and
 * apply stores the trimmed text. Visibility follows whether a non-blank name is stored, and
 * validation runs checkProjectName on the configuration.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deploymentSource.checkProjectName
import com.intellij.docker.deploymentSource.toValidationInfo
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.JBTextField

/**
 * Configures the compose project name fragment, stored in composeProjectName; an empty name means
 * compose picks the project name itself.
 */
internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x2 : (Fragment<DockerDeploymentConfiguration, LabeledComponent<JBTextField>>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, LabeledComponent<JBTextField>>) {
    fragment.name = DockerBundle.message("DockerComposeDeploymentEditor.project.name.name")
    fragment.reset = { s, c -> c.component.text = s.composeProjectName }
    // A hidden fragment clears the name.
    fragment.apply = { s, c -> s.composeProjectName = c.ifVisibleOrNull { component.text.trim() } ?: "" }
    // A stored name of only spaces counts as blank here, so it gives false.
    fragment.visible = { it.composeProjectName.isNotBlank() }
    fragment.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.project.name.actionHint")
    // runCatching catches anything checkProjectName throws, toValidationInfo converts it, and
    // forComponent points the result at the text field.
    fragment.validation = { s, c ->
      runCatching { checkProjectName(s) }.exceptionOrNull().toValidationInfo()?.forComponent(c.component)
    }
  }
}
