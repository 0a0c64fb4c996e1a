/*
 * Sets up the image-tag fragment so the user cannot remove it. Its reset step is Closure1x3x1, and
 * its apply step is SetAllImageTagsJoined, which writes the field text back as the joined tags.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.ui.utils.nlsSafe
import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.LabeledComponent
import javax.swing.JTextField

internal object DockerBuildSettingsFragmentsCreateFragmentsClosure1x3 : (Fragment<DockerDeploymentConfiguration, LabeledComponent<JTextField>>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, LabeledComponent<JTextField>>) {
    fragment.apply {
      isRemovable = false
      reset = DockerBuildSettingsFragmentsCreateFragmentsClosure1x3x1
      apply = SetAllImageTagsJoined

      // The description is the docker build flag for tagging an image.
      actionDescription = nlsSafe("-t")
    }
  }
}
