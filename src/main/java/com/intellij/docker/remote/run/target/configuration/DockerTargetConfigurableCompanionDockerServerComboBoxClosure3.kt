/*
 * Pushes a server choice into a Docker combo box by the server's name.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.ui.components.DockerComboWithAutoDetect
import com.intellij.remoteServer.configuration.RemoteServer

internal object DockerTargetConfigurableCompanionDockerServerComboBoxClosure3 : (DockerComboWithAutoDetect, RemoteServer<DockerCloudConfiguration>?) -> Unit {
  override fun invoke(combo: DockerComboWithAutoDetect, selection: RemoteServer<DockerCloudConfiguration>?) {
    // A null selection is not skipped; a null name is passed to selectServerInCombo, and the combo
    // decides what that means.
    combo.selectServerInCombo(selection?.name)
  }
}
