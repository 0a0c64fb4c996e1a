/*
 * Add action for port bindings: DockerPortBindingDialog edits a new DockerPortBindingImpl, and its
 * result becomes the element the base class appends and passes, with the rest of the list, to
 * PortsConfigProvider.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.settings.DockerPortBindingDialog
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal class AddPortPerformer(
  applyConfig: (DockerAgentContainerConfig) -> CompletableFuture<Unit>,
  listModel: DefaultListModel<DockerPortBinding>
) : AbstractAddElementActionPerformer<DockerPortBinding>(applyConfig, listModel, PortsConfigProvider()) {

  override fun showDialogAndGetResult(): DockerPortBinding? {
    val dialogConfig = DockerPortBindingDialog(
      DockerPortBindingImpl(),
      DockerBundle.message("DockerContainerDashboardTab.recreate.container")
    )
    // The dialog's result is returned as is; a null result means the base class adds nothing and
    // applies no config.
    return dialogConfig.showAndGetResult()
  }

}
