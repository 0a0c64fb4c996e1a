/*
 * Sets up a selectable tag for the setting that says which images are removed on compose down. It
 * offers three variants: NONE, ALL and LOCAL. Each variant's isSelected compares the single
 * removeImagesOnComposeDown field with its own constant, so exactly one variant reports itself as
 * selected at any time.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerComposeRemoveImagesOnDown
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.VariantableTag

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x10 : (VariantableTag<DockerDeploymentConfiguration, DockerComposeRemoveImagesOnDown>) -> Unit {
  override fun invoke(variantableTag: VariantableTag<DockerDeploymentConfiguration, DockerComposeRemoveImagesOnDown>) {
    with(variantableTag) {
      // The tag is visible only while the stored value is something other than NONE. With NONE it
      // stays hidden.
      visible = { it.removeImagesOnComposeDown != DockerComposeRemoveImagesOnDown.NONE }
      actionHint = DockerBundle.message("DockerComposeDeploymentEditor.down.remove.images.group.hint")
      // Each setter writes the field only when c is true. Clearing a variant therefore leaves the
      // stored value as it was, and the value changes only when another variant is selected.
      variant(DockerComposeRemoveImagesOnDown.NONE,
              DockerBundle.message("DockerComposeDeploymentEditor.down.remove.images.default"),
              DockerBundle.message("DockerComposeDeploymentEditor.down.remove.images.default.hint"),
              isSelected = { it.removeImagesOnComposeDown == DockerComposeRemoveImagesOnDown.NONE },
              setter = { v, c -> if (c) v.removeImagesOnComposeDown = DockerComposeRemoveImagesOnDown.NONE })
      // ALL and LOCAL each pass a third message, a description, after the name and hint. NONE
      // passes only a name and a hint.
      variant(DockerComposeRemoveImagesOnDown.ALL,
              DockerBundle.message("DockerComposeDeploymentEditor.down.remove.images.all"),
              DockerBundle.message("DockerComposeDeploymentEditor.down.remove.images.all.hint"),
              DockerBundle.message("DockerComposeDeploymentEditor.down.remove.images.all.desc"),
              isSelected = { it.removeImagesOnComposeDown == DockerComposeRemoveImagesOnDown.ALL },
              setter = { v, c -> if (c) v.removeImagesOnComposeDown = DockerComposeRemoveImagesOnDown.ALL })
      // Selecting LOCAL overwrites any earlier ALL or NONE, because all three variants write the
      // same field.
      variant(DockerComposeRemoveImagesOnDown.LOCAL,
              DockerBundle.message("DockerComposeDeploymentEditor.down.remove.images.local"),
              DockerBundle.message("DockerComposeDeploymentEditor.down.remove.images.local.hint"),
              DockerBundle.message("DockerComposeDeploymentEditor.down.remove.images.local.desc"),
              isSelected = { it.removeImagesOnComposeDown == DockerComposeRemoveImagesOnDown.LOCAL },
              setter = { v, c -> if (c) v.removeImagesOnComposeDown = DockerComposeRemoveImagesOnDown.LOCAL })
    }
  }
}
