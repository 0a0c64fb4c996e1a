/*
 * Extracts the editable remote server from a named configurable, so the servers behind the
 * remaining configurables can be collected as a set of current servers; the object carries no
 * state between calls.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.remoteServer.configuration.RemoteServer

internal object DockerConnectionsListConfigurableProcessRemovedItemsCurrentServersClosure : (NamedConfigurable<RemoteServer<DockerCloudConfiguration>>) -> RemoteServer<DockerCloudConfiguration> {
  override fun invoke(it: NamedConfigurable<RemoteServer<DockerCloudConfiguration>>): RemoteServer<DockerCloudConfiguration> = it.editableObject;
}
