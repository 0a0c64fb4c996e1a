/*
 * Reads the server currently selected in a Docker combo box. A null selection is returned as is,
 * so callers must handle null.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.ui.components.DockerComboWithAutoDetect
import com.intellij.remoteServer.configuration.RemoteServer

internal object DockerTargetConfigurableCompanionDockerServerComboBoxClosure2 : (DockerComboWithAutoDetect) -> RemoteServer<DockerCloudConfiguration>? {
  override fun invoke(it: DockerComboWithAutoDetect): RemoteServer<DockerCloudConfiguration>? = it.selectedServer
}
