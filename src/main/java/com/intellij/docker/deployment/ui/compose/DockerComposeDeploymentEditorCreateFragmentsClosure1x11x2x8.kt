/*
 * Binds an option tag to the configuration's isUpRemoveOrphans flag and sets its hint and
 * description texts. Unlike the neighbouring tag configurers, it holds no editor reference and
 * sets no validation.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.Tag

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x8 : (Tag<DockerDeploymentConfiguration>) -> Unit {
  override fun invoke(t: Tag<DockerDeploymentConfiguration>) {
    t.setter = { s, v -> s.isUpRemoveOrphans = v }
    t.getter = { it.isUpRemoveOrphans }
    t.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.remove.orphans.actionHint")
    t.actionDescription = DockerBundle.message("DockerComposeDeploymentEditor.up.remove.orphans.desc")
  }
}
