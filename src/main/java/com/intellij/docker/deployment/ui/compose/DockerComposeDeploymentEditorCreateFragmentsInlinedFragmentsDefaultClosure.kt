/*
 * Pins the fragment in the editor: it is marked not removable, and its command line position is
 * set to -1.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.execution.ui.utils.Fragment
import javax.swing.JLabel

object DockerComposeDeploymentEditorCreateFragmentsInlinedFragmentsDefaultClosure : (Fragment<DockerDeploymentConfiguration, JLabel>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, JLabel>) {
    fragment.isRemovable = false
    fragment.commandLinePosition = -1
  }
}
