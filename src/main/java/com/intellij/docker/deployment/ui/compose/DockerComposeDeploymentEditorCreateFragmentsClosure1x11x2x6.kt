/*
 * Configures one option tag in the compose deployment editor. It takes its setter and getter from
 * separate singleton objects and its hint and description texts from message keys. It also
 * attaches a validation that reports a conflict whenever the configuration's no-recreate flag is
 * set.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.Tag

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x6(private val editor: DockerComposeDeploymentEditor) :
  (Tag<DockerDeploymentConfiguration>) -> Unit {

  override fun invoke(t: Tag<DockerDeploymentConfiguration>) {
    t.setter = DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x6x1
    t.getter = DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x6x2
    t.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.always.recreate.actionHint")
    t.actionDescription = DockerBundle.message("DockerComposeDeploymentEditor.up.always.recreate.desc")
    // Only isUpNoRecreate decides the result, and the second argument is ignored; null means the
    // tag raises no conflict, otherwise the editor builds the error from this option's
    // description.
    t.validation = { s, _ ->
      if (s.isUpNoRecreate) {
        val option = DockerBundle.message("DockerComposeDeploymentEditor.up.always.recreate.desc")
        val incompatible = listOf(DockerBundle.message("DockerComposeDeploymentEditor.up.no.recreate.desc"))
        editor.incompatibleElementsErrorFor(option, incompatible)
      }
      else null
    }
  }
}
