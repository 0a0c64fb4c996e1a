/*
 * Reports the read-only option as invalid whenever the binding's host path is null or blank,
 * whatever the flag's current value; the label argument is never read.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.openapi.ui.ValidationInfo

// The read-only flag requires a host path
internal object ReadOnlyValidation : (FragmentedDialogCommandlineBuilder.CmdLabel, DockerVolumeBindingImpl) -> ValidationInfo? {
  override fun invoke(label: FragmentedDialogCommandlineBuilder.CmdLabel, s: DockerVolumeBindingImpl): ValidationInfo? {
    // A non-blank host path yields null, meaning no error.
    return if (s.hostPath.isNullOrBlank()) {
      ValidationInfo(DockerBundle.message("DockerVolumeBindingDialog.ro.validation"))
    }
    else null
  }
}
