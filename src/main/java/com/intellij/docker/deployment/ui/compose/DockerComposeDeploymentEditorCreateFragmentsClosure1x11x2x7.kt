/*
 * Binds an option tag directly to the configuration's isUpRenewAnonVolumes flag and sets its hint
 * and description texts. It also adds a validation that reports a conflict with the no-recreate
 * flag.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.Tag

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x7(private val editor: DockerComposeDeploymentEditor) :
  (Tag<DockerDeploymentConfiguration>) -> Unit {

  override fun invoke(t: Tag<DockerDeploymentConfiguration>) {
    t.setter = { s, v -> s.isUpRenewAnonVolumes = v }
    t.getter = { it.isUpRenewAnonVolumes }
    t.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.renew.anon.volumes.actionHint")
    t.actionDescription = DockerBundle.message("DockerComposeDeploymentEditor.up.renew.anon.volumes.desc")
    // The option is named in the error by the same description key shown for the tag, so the two
    // texts match. When no-recreate is off the result is null.
    t.validation = { s, _ ->
      if (s.isUpNoRecreate) {
        val option = DockerBundle.message("DockerComposeDeploymentEditor.up.renew.anon.volumes.desc")
        val incompatible = listOf(
          DockerBundle.message("DockerComposeDeploymentEditor.up.no.recreate.desc"),
        )
        editor.incompatibleElementsErrorFor(option, incompatible)
      }
      else null
    }
  }
}
