/*
 * Configures a static combo-box option so applying it stores the selected item's server in the
 * reference.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogStaticOptionBuilder
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Ref
import com.intellij.remoteServer.configuration.RemoteServer

internal object DockerUiUtilsShowSelectDockerServerDialogDialogClosure1x1 : (FragmentedDialogStaticOptionBuilder<ComboBox<ServerItem>, Ref<RemoteServer<DockerCloudConfiguration>>>) -> Unit {

  override operator fun invoke(staticComboBox: FragmentedDialogStaticOptionBuilder<ComboBox<ServerItem>, Ref<RemoteServer<DockerCloudConfiguration>>>) {
    // The selection is cast to the nullable item type, so an empty selection stores null rather
    // than throwing.
    staticComboBox.apply = { c, s ->
      val serverItem = c.selectedItem as ServerItem?
      s.set(serverItem?.server)
    }
  }

}
