/*
 * Predicate that is true for a server not contained in the captured set, so used as a filter it
 * keeps only servers missing from that set; membership relies on the servers' equals and hashCode.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer

internal class DockerConnectionsListConfigurableApplyClosure2(private val actualServers: Set<RemoteServer<DockerCloudConfiguration>>) : (RemoteServer<DockerCloudConfiguration>) -> Boolean {
  override fun invoke(server: RemoteServer<DockerCloudConfiguration>): Boolean = server !in actualServers
}
