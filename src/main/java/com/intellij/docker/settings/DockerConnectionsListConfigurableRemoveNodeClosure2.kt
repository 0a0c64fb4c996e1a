/*
 * Predicate matching a tree node whose user object is a DockerNamedConnectionConfigurable holding
 * the captured server, compared with == and so with equals; any other user object type makes the
 * cast throw.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.ui.MasterDetailsComponent.MyNode
import com.intellij.remoteServer.configuration.RemoteServer

internal class DockerConnectionsListConfigurableRemoveNodeClosure2(private val server: RemoteServer<DockerCloudConfiguration>) : (MyNode) -> Boolean {
  override fun invoke(node: MyNode): Boolean = (node.userObject as DockerNamedConnectionConfigurable).server == server
}
