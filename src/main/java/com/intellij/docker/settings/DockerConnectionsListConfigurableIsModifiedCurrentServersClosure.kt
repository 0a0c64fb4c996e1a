/*
 * Returns the remote server that a named configurable edits, letting a collection of configurables
 * be mapped to the servers they currently hold; the object is stateless and shared by all callers.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.remoteServer.configuration.RemoteServer

internal object DockerConnectionsListConfigurableIsModifiedCurrentServersClosure : (NamedConfigurable<RemoteServer<DockerCloudConfiguration>>) -> RemoteServer<DockerCloudConfiguration> {
  override fun invoke(it: NamedConfigurable<RemoteServer<DockerCloudConfiguration>>): RemoteServer<DockerCloudConfiguration> = it.editableObject
}
