/*
 * Wires the command fragment to its text field. It sets a localized name and action hint, and
 * plugs in CommandReset, CommandApplier and CommandVisibility.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.fields.ExpandableTextField

/**
 * Configures the "command" fragment.
 */
internal object DockerContainerSettingsFragmentsCreateFragmentsClosure1x5
  : (Fragment<DockerDeploymentConfiguration, LabeledComponent<ExpandableTextField>>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, LabeledComponent<ExpandableTextField>>) {
    fragment.name = DockerBundle.message("DockerContainerSettingsFragments.command.fragment")
    fragment.reset = CommandReset
    // CommandApplier reads the text through ifVisibleOrNull and stores that helper's result as the
    // model's command.
    fragment.apply = CommandApplier
    // The predicate is true only for a command that is neither null nor blank.
    fragment.visible = CommandVisibility
    fragment.actionHint = DockerBundle.message("DockerContainerSettingsFragments.command.actionHint")
  }
}
