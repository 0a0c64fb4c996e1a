/*
 * Sets up the text option that edits a binding's container path: placeholder and tooltip texts
 * come from DockerBundle, ContainerPathInit copies the binding's path into the field, and
 * ContainerPathValidation checks it.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.ui.components.JBTextField

// Configures the container path text option
internal class DockerVolumeBindingDialogMyDialogClosure1x2(private val dialog: DockerVolumeBindingDialog) : (FragmentedDialogCommandlineBuilder.CmdStaticTextOptionBuilder<JBTextField, DockerVolumeBindingImpl>) -> Unit {
  override fun invoke(staticText: FragmentedDialogCommandlineBuilder.CmdStaticTextOptionBuilder<JBTextField, DockerVolumeBindingImpl>) {
    with (staticText) {
      emptyText = DockerBundle.message("DockerVolumeBindingsEditor.ContainerPath.title")
      apply = DockerVolumeBindingDialogMyDialogClosure1x2x1
      init = ContainerPathInit
      tooltip = DockerBundle.message("DockerVolumeBindingDialog.containers.tooltip")
      // A new ContainerPathValidation is made on each call, holding this dialog so it can read the
      // dialog's mount points.
      validation = ContainerPathValidation(dialog)
    }
  }
}
