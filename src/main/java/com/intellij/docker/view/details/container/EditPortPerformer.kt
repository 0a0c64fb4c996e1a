/*
 * Plugs port-binding editing into AbstractEditElementActionPerformer with PortsConfigProvider:
 * showDialogAndGet opens the binding dialog, and cloneElement makes a DockerPortBindingImpl from
 * the element.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.settings.DockerPortBindingDialog
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal class EditPortPerformer(applyConfig: (DockerAgentContainerConfig) -> CompletableFuture<Unit>,
                                listModel: DefaultListModel<DockerPortBinding>,
                                element: DockerPortBinding) :
  AbstractEditElementActionPerformer<DockerPortBinding>(
    applyConfig, listModel, element, PortsConfigProvider()) {
  override fun showDialogAndGet(element: DockerPortBinding): Boolean {
    // The element must be a DockerPortBindingImpl, the dialog gets the recreate-container bundle
    // text, and its showAndGet result is returned unchanged.
    return DockerPortBindingDialog(element as DockerPortBindingImpl,
                                   DockerBundle.message("DockerContainerDashboardTab.recreate.container")).showAndGet()
  }

  override fun cloneElement(element: DockerPortBinding): DockerPortBinding {
    // Copies through the DockerPortBindingImpl constructor that takes a binding.
    return DockerPortBindingImpl(element)
  }

}
