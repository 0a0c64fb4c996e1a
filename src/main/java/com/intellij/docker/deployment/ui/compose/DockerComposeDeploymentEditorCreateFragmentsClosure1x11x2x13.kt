/*
 * Sets up the "stop containers" option group of the Docker Compose deployment editor. Both
 * variants, default and abort on container exit, read and write the single
 * isUpAbortOnContainerExit flag. The group itself is shown only while that flag is set. Validation
 * flags a conflict between abort on exit and detached mode.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.VariantableTag

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x13(private val editor: DockerComposeDeploymentEditor) :
  (VariantableTag<DockerDeploymentConfiguration, String>) -> Unit {
  override fun invoke(group: VariantableTag<DockerDeploymentConfiguration, String>) {
    group.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.group.stop.containers.hint")
    group.visible = { c -> c.isUpAbortOnContainerExit }
    // Variants for stopping containers: the default behaviour or abort on container exit
    group.variant(
      id = "default",
      name = DockerBundle.message("DockerComposeDeploymentEditor.up.group.stop.containers.default"),
      actionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.group.stop.containers.default.hint"),
      isSelected = { c -> !c.isUpAbortOnContainerExit },
      setter = { c, value -> c.isUpAbortOnContainerExit = !value }
    )
    // The default variant's setter mirrors this one, so selecting default with true clears the
    // flag: default true gives isUpAbortOnContainerExit false.
    group.variant(
      id = "isUpAbortOnContainerExit",
      name = DockerBundle.message("DockerComposeDeploymentEditor.up.abort.on.exit.name"),
      actionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.abort.on.exit.actionHint"),
      description = DockerBundle.message("DockerComposeDeploymentEditor.up.abort.on.exit.desc"),
      isSelected = { c -> c.isUpAbortOnContainerExit },
      setter = { c, value -> c.isUpAbortOnContainerExit = value },
      validator = { c ->
        if (c.isUpDetach) {
          // When detach is also set, this returns the editor's incompatibility error naming abort
          // on exit against detach.
          editor.incompatibleElementsErrorFor(
            DockerBundle.message("DockerComposeDeploymentEditor.up.abort.on.exit.desc"),
            listOf(DockerBundle.message("DockerComposeDeploymentEditor.up.detach.desc"))
          )
        }
        else {
          // A null result means the variant passes validation.
          null
        }
      }
    )
  }
}
