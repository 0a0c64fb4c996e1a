/*
 * Maps a named configurable to the remote server object it edits, so a sequence of configurables
 * can be turned into their servers; the single object holds no state and may be reused freely.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.remoteServer.configuration.RemoteServer

internal object DockerConnectionsListConfigurableInitUiServerAddedClosure1x1 : (NamedConfigurable<RemoteServer<DockerCloudConfiguration>>) -> RemoteServer<DockerCloudConfiguration> {
  override fun invoke(it: NamedConfigurable<RemoteServer<DockerCloudConfiguration>>): RemoteServer<DockerCloudConfiguration> = it.editableObject
}
