/*
 * Default setup for a label fragment of the deployment configuration: it stops the fragment from
 * being removed and sets its command-line position to -1.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.execution.ui.utils.Fragment
import javax.swing.JLabel

object DockerImageDeploymentEditorCreateFragmentsInlinedFragmentsDefaultClosure : (Fragment<DockerDeploymentConfiguration, JLabel>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, JLabel>) {
    fragment.isRemovable = false
    fragment.commandLinePosition = -1
  }
}
