/*
 * Sets up the profiles fragment of the Compose deployment editor. It takes its label and action
 * hint from the bundle and hands applying and resetting to two separate function objects. It is
 * treated as visible only when the configuration already lists profiles.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.components.CommaSeparatedField
import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.LabeledComponent

object DockerComposeDeploymentEditorCreateFragmentsClosure1x3 : (Fragment<DockerDeploymentConfiguration, LabeledComponent<CommaSeparatedField<String>>>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, LabeledComponent<CommaSeparatedField<String>>>) {
    fragment.name = DockerBundle.message("DockerComposeDeploymentEditor.profiles.name")
    fragment.apply = DockerComposeDeploymentEditorCreateFragmentsClosure1x3x1
    fragment.reset = DockerComposeDeploymentEditorCreateFragmentsClosure1x3x2
    // The visibility test looks only at the stored profiles, so an empty list yields false.
    fragment.visible = { it.profiles.isNotEmpty() }
    fragment.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.profiles.actionHint")
  }
}
