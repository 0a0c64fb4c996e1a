/*
 * Add action for volume bindings: DockerVolumeBindingDialog edits a new DockerVolumeBindingImpl,
 * given the cloud configuration and the bindings already listed, and its result goes to the base
 * class, which applies the list through VolumesConfigProvider.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.settings.DockerVolumeBindingDialog
import java.util.Collections
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal class AddVolumePerformer(
  applyConfig: (DockerAgentContainerConfig) -> CompletableFuture<Unit>,
  private val listModel: DefaultListModel<DockerVolumeBinding>,
  private val config: DockerCloudConfiguration
) : AbstractAddElementActionPerformer<DockerVolumeBinding>(applyConfig, listModel, VolumesConfigProvider()) {

  override fun showDialogAndGetResult(): DockerVolumeBinding? {
    // Collections.list passes the dialog a new list of the current bindings, taken before the new
    // one is added.
    val dialogConfig = DockerVolumeBindingDialog(
      DockerVolumeBindingImpl(),
      config,
      Collections.list(listModel.elements()),
      DockerBundle.message("DockerContainerDashboardTab.recreate.container")
    )
    return dialogConfig.showAndGet()
  }

}
