/*
 * Binds a Tag to removeOrphansOnComposeDown on a DockerDeploymentConfiguration, so toggling the
 * tag sets that flag, and attaches a localized hint from DockerBundle.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.Tag

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x8 : (Tag<DockerDeploymentConfiguration>) -> Unit {
  override fun invoke(tag: Tag<DockerDeploymentConfiguration>) {
    tag.setter = { dc, value -> dc.removeOrphansOnComposeDown = value }
    tag.getter = { it.removeOrphansOnComposeDown }
    // The hint text is looked up once, when invoke runs, and stored on the tag as a fixed string.
    tag.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.down.remove.orphans.actionHint")
  }
}
