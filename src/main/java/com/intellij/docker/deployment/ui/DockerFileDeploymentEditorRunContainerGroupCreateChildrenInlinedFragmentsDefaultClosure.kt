/*
 * Sets up a JLabel fragment of this configuration's editor so that it cannot be removed, and sets
 * its command-line position to -1.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.execution.ui.utils.Fragment
import javax.swing.JLabel

object DockerFileDeploymentEditorRunContainerGroupCreateChildrenInlinedFragmentsDefaultClosure : (Fragment<DockerDeploymentConfiguration, JLabel>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, JLabel>) {
    fragment.isRemovable = false
    fragment.commandLinePosition = -1
  }
}
