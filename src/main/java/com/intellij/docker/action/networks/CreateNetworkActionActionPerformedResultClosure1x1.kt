/*
 * Adds the network name text field to the dialog. The field's text is copied into options.name on
 * apply and back from it on init. Validation rejects blank names and names already present in the
 * lazily loaded network list.
 */
package com.intellij.docker.action.networks

import com.intellij.docker.action.networks.CreateNetworkAction.CreateNetworkOptions
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField

internal class CreateNetworkActionActionPerformedResultClosure1x1(private val networkList: Lazy<List<String>>) : ((FragmentedDialogCommandlineBuilder<CreateNetworkOptions>) -> Unit) {
  override fun invoke(commandLine: FragmentedDialogCommandlineBuilder<CreateNetworkOptions>) {
    commandLine.staticText(JBTextField()) {
      emptyText = DockerBundle.message("CreateNetworkAction.dialog.name.field.empty.text")
      apply = { c, s -> s.name = c.text }
      init = { c, s -> c.text = s.name }
      // Checks run in order, so a blank name is reported without loading the network list. The
      // first non-blank name triggers that load.
      validation = { _, s ->
        val name = s.name
        if (name.isNullOrBlank()) {
          ValidationInfo(DockerBundle.message("CreateNetworkAction.dialog.name.field.validation.empty"))
        }
        else if (networkList.value.contains(name)) {
          ValidationInfo(DockerBundle.message("CreateNetworkAction.dialog.name.field.validation.already.exists"))
        }
        else null
      }
    }
  }
}
