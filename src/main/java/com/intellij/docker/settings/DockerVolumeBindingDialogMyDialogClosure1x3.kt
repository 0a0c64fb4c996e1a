/*
 * Sets up the boolean option for a binding's read-only flag: ReadOnlyGetter and ReadOnlySetter
 * move the value between the option and isReadOnly, and ReadOnlyValidation rejects the option
 * while the host path is blank.
 */
package com.intellij.docker.settings

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogBooleanOptionBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl

// Configures the read-only flag option
internal object DockerVolumeBindingDialogMyDialogClosure1x3 : (FragmentedDialogBooleanOptionBuilder<FragmentedDialogCommandlineBuilder.CmdLabel, DockerVolumeBindingImpl>) -> Unit {
  override fun invoke(flag: FragmentedDialogBooleanOptionBuilder<FragmentedDialogCommandlineBuilder.CmdLabel, DockerVolumeBindingImpl>) {
    with (flag) {
      getter = ReadOnlyGetter
      setter = ReadOnlySetter
      validation = ReadOnlyValidation
      // The popup description and the tooltip use the same message key, so both show the same
      // text.
      popupDescription = DockerBundle.message("DockerVolumeBindingDialog.ro.tooltip")
      tooltip = DockerBundle.message("DockerVolumeBindingDialog.ro.tooltip")
    }
  }
}
