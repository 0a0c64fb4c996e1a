/*
 * Sets up the recreate option group of the Docker Compose deployment editor: a hint, a visibility
 * rule and three variants driven by two configuration flags. The no-recreate variant also
 * validates against conflicting options.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.execution.ui.utils.VariantableTag

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x11(private val editor: DockerComposeDeploymentEditor) : (VariantableTag<DockerDeploymentConfiguration, String>) -> Unit {
  override fun invoke(variantableTag: VariantableTag<DockerDeploymentConfiguration, String>) {
    variantableTag.actionHint = message("DockerComposeDeploymentEditor.up.group.recreate.hint")
    // The tag is visible only when at least one flag is true; when both are false, the
    // configuration is in the default state.
    variantableTag.visible = { configuration -> configuration.isUpForceRecreate || configuration.isUpNoRecreate }
    // The default variant has no setter and is selected only when both flags are false, for
    // example isUpForceRecreate=false and isUpNoRecreate=false.
    variantableTag.variant(
      "default",
      message("DockerComposeDeploymentEditor.up.group.recreate.default"),
      message("DockerComposeDeploymentEditor.up.group.recreate.default.hint"),
      isSelected = { configuration -> !configuration.isUpForceRecreate && !configuration.isUpNoRecreate }
    )
    variantableTag.variant(
      "isUpForceRecreate",
      message("DockerComposeDeploymentEditor.up.force.recreate.name"),
      message("DockerComposeDeploymentEditor.up.force.recreate.actionHint"),
      message("DockerComposeDeploymentEditor.up.force.recreate.desc"),
      isSelected = { configuration -> configuration.isUpForceRecreate },
      setter = { configuration, value -> configuration.isUpForceRecreate = value }
    )
    variantableTag.variant(
      "isUpNoRecreate",
      message("DockerComposeDeploymentEditor.up.no.recreate.name"),
      message("DockerComposeDeploymentEditor.up.no.recreate.actionHint"),
      message("DockerComposeDeploymentEditor.up.no.recreate.desc"),
      isSelected = { configuration -> configuration.isUpNoRecreate },
      setter = { configuration, value -> configuration.isUpNoRecreate = value },
      validator = { configuration ->
        val tag = message("DockerComposeDeploymentEditor.up.no.recreate.desc")
        val incompatibilities = buildList {
          // Each enabled conflicting option adds its description to the list. With both
          // always-recreate and renew-anon-volumes on, the list has two entries and goes to
          // incompatibleElementsErrorFor together with the no-recreate label.
          if (configuration.isUpAlwaysRecreate) add(message("DockerComposeDeploymentEditor.up.always.recreate.desc"))
          if (configuration.isUpRenewAnonVolumes) add(message("DockerComposeDeploymentEditor.up.renew.anon.volumes.desc"))
        }
        editor.incompatibleElementsErrorFor(tag, incompatibilities)
      }
    )
  }
}
