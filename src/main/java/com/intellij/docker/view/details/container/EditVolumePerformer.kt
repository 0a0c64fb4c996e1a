/*
 * Plugs volume-binding editing into AbstractEditElementActionPerformer with VolumesConfigProvider,
 * and keeps the list model and DockerCloudConfiguration so the edit dialog can be given both.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.settings.DockerVolumeBindingDialog
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal class EditVolumePerformer(applyConfig: (DockerAgentContainerConfig) -> CompletableFuture<Unit>,
                                  private val listModel: DefaultListModel<DockerVolumeBinding>,
                                  element: DockerVolumeBinding,
                                  private val config: DockerCloudConfiguration) :
  AbstractEditElementActionPerformer<DockerVolumeBinding>(
    applyConfig, listModel, element, VolumesConfigProvider()) {
  override fun showDialogAndGet(element: DockerVolumeBinding): Boolean {
    // The dialog receives the element as a DockerVolumeBindingImpl, the configuration, a list
    // snapshot of every binding in the model and the recreate-container text. A non-null
    // showAndGet result counts as confirmed and null as cancelled.
    return DockerVolumeBindingDialog(element as DockerVolumeBindingImpl,
                                     config,
                                     listModel.elements().toList(),
                                     DockerBundle.message("DockerContainerDashboardTab.recreate.container")).showAndGet() != null
  }

  override fun cloneElement(element: DockerVolumeBinding): DockerVolumeBinding {
    // Builds a new DockerVolumeBindingImpl from the element.
    return DockerVolumeBindingImpl(element)
  }

}
