/*
 * Binds a Tag to isRemoveVolumesOnComposeDown on a DockerDeploymentConfiguration, so the tag's
 * state mirrors that flag, and adds a localized hint.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.Tag

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x9 : (Tag<DockerDeploymentConfiguration>) -> Unit {
  override fun invoke(tag: Tag<DockerDeploymentConfiguration>) {
    // The configuration passed to the setter is changed in place, and the lambda returns nothing.
    tag.setter = { dc, value -> dc.isRemoveVolumesOnComposeDown = value }
    tag.getter = { it.isRemoveVolumesOnComposeDown }
    tag.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.down.remove.volumes.actionHint")
  }
}
