/*
 * Builds the validation result for the no-start option. It collects the descriptions of detach and
 * attach-dependencies for whichever of those flags are set. It then passes them, together with the
 * no-start description, to the editor.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.ui.ValidationInfo

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x5(private val editor: DockerComposeDeploymentEditor) : (DockerDeploymentConfiguration) -> ValidationInfo? {

  override fun invoke(
    it: DockerDeploymentConfiguration,
  ): ValidationInfo? {
    val option = DockerBundle.message("DockerComposeDeploymentEditor.up.no.start.desc")
    // The list is empty when neither flag is set, and it is still passed to the editor unchanged.
    val incompatibles = buildList {
      if (it.isUpDetach) add(DockerBundle.message("DockerComposeDeploymentEditor.up.detach.desc"))
      if (it.isUpAttachDependencies) add(DockerBundle.message("DockerComposeDeploymentEditor.up.attach.deps.desc"))
    }
    return editor.incompatibleElementsErrorFor(option, incompatibles)
  }
}
