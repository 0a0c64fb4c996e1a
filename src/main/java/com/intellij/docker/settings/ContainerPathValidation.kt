/*
 * Checks a binding's container path against three rules in order, returning a ValidationInfo for
 * the first one broken or null when all pass; only the binding is read, never the text field.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField

// Container path must be present, absolute and not already used as a mount point
internal class ContainerPathValidation(private val dialog: DockerVolumeBindingDialog) : (JBTextField, DockerVolumeBindingImpl) -> ValidationInfo? {
  override fun invoke(c: JBTextField, s: DockerVolumeBindingImpl): ValidationInfo? {
    val containerPath = s.containerPath
    // A null or blank path stops here, so isAbsolutePath only ever sees non-blank text.
    return if (containerPath.isNullOrBlank()) {
      ValidationInfo(DockerBundle.message("DockerVolumeBindingConfigurable.error.container.path.required"))
    }
    else if (!DockerVolumeBindingDialog.isAbsolutePath(containerPath)) {
      ValidationInfo(DockerBundle.message("DockerVolumeBindingDialog.containers.validation"))
    }
    else if (dialog.myMountPoints.contains(containerPath)) {
      ValidationInfo(DockerBundle.message("DockerVolumeBindingsEditor.ContainerPath.validation.mount.point.already.used"))
    }
    else null
  }
}
