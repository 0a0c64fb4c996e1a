/*
 * Binds the attach-to-container tag to the configuration's boolean flag: the getter reads it, the
 * setter stores the checkbox state, and a tooltip hint is attached.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.Tag

internal object DockerContainerSettingsFragmentsCreateFragmentsClosure1x9 : (Tag<DockerDeploymentConfiguration>) -> Unit {

  override fun invoke(tag: Tag<DockerDeploymentConfiguration>) {
    tag.getter = { configuration -> configuration.isAttachToContainerNeeded }
    // Writes the boolean straight through, so unchecking stores false.
    tag.setter = { configuration, checkbox -> configuration.isAttachToContainerNeeded = checkbox }
    tag.actionHint = DockerBundle.message("DockerContainerSettingsFragments.attach.to.container.tooltip")
  }
}
