/*
 * Runs the Docker CLI's context listing and, once it finishes, registers a new Docker remote
 * server on the EDT for each context whose endpoint no existing Docker server already uses. Each
 * new server gets a name built from the context name and made unique against the existing server
 * names. It is set to connect to the context's endpoint through the TCP connection configurator.
 */
package com.intellij.docker.action

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.utils.DockerUtils
import com.intellij.docker.utils.thenApplyAsyncOnEdt
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.text.UniqueNameGenerator

class ImportDockerConnectionsFromContextsAction : DumbAwareAction() {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    // contextsLs completes asynchronously, and thenApplyAsyncOnEdt runs the handler on the EDT,
    // where all server registration happens.
    DockerCliExecutor()
      .contextsLs()
      .thenApplyAsyncOnEdt { contexts ->
        val remoteServersManager = RemoteServersManager.getInstance()
        val existingServers = DockerUtils.getDockerServers()
        contexts.forEach { ctx ->
          if (existingServers.none { s -> (s.configuration as DockerCloudConfiguration).apiUrl == ctx.dockerEndpoint }) {
            // The name uses the context name with a "docker-" prefix and is adjusted to avoid the
            // names of servers that existed before this action ran.
            val newServeName = UniqueNameGenerator.generateUniqueName(ctx.name,
                                                                      "docker-",
                                                                      "",
                                                                      existingServers.map { s -> s.name })

            val dockerServer = remoteServersManager.createServer(DockerCloudType.getInstance(), newServeName)
            (dockerServer.configuration as DockerCloudConfiguration).apiUrl = ctx.dockerEndpoint
            (dockerServer.configuration as DockerCloudConfiguration).customConfiguratorId = "DockerTcpConnectionConfigurator"
            remoteServersManager.addServer(dockerServer)
          }
        }
      }
  }
}
