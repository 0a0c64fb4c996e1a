/*
 * Binds a Tag to the compatibility-mode flag of a DockerDeploymentConfiguration: the tag reads and
 * writes isEnableCompatibilityMode and shows a localized hint.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.Tag

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x7 : (Tag<DockerDeploymentConfiguration>) -> Unit {
  override fun invoke(tag: Tag<DockerDeploymentConfiguration>) {
    // The setter and getter use the same property, so any value the tag writes is the one it reads
    // back.
    tag.setter = { dc, value -> dc.isEnableCompatibilityMode = value }
    tag.getter = { it.isEnableCompatibilityMode }
    tag.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.enable.compatibility.mode.hint")
  }
}
