/*
 * Action that creates a Docker connection. It makes a server with a unique default name and opens
 * its settings dialog. Only if the user accepts does it register the server, open a runtime
 * connection and select and expand that node. Its text depends on whether it is invoked from Go to
 * Action.
 */
package com.intellij.docker.action

import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.settings.DockerNamedConnectionConfigurable
import com.intellij.docker.ui.utils.expand
import com.intellij.docker.ui.utils.select
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.remoteServer.CloudBundle
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.text.UniqueNameGenerator

class AddDockerConnectionAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    // From Go to Action it uses the generic new-connection title with the Docker type name, and
    // elsewhere the Docker-specific title.
    if (e.place == "GoToAction") {
      e.presentation.text = CloudBundle.messagePointer("new.cloud.connection.configurable.title", DockerCloudType.getInstance().presentableName).get()
    }
    else {
      e.presentation.text = DockerBundle.message("AddDockerConnectionAction.title")
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    // Without a project no settings dialog can be shown, so nothing happens.
    val project = e.project ?: return
    val defaultName = generateUniqueDockerServerName()
    val manager = RemoteServersManager.getInstance()
    val server = manager.createServer(DockerCloudType.getInstance(), defaultName)
    val c = DockerNamedConnectionConfigurable(server)
    // The server is added only when editConfigurable returns true. On cancel the created server is
    // never registered. The lambda presets the display name in the dialog.
    if (ShowSettingsUtil.getInstance().editConfigurable(project, c) { c.displayName = defaultName }) {
      manager.addServer(server)
      DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server)
        .thenAccept {
          it.select()
          it.expand()
        }
    }
  }
}

/**
 * Returns the cloud type's presentable name, or a variant from UniqueNameGenerator, that no
 * existing Docker server uses. The existing servers are collected into a set first.
 */
private fun generateUniqueDockerServerName() : String {
  val cloudType = DockerCloudType.getInstance()
  val servers = RemoteServersManager.getInstance().getServers(cloudType).toSet()
  return UniqueNameGenerator.generateUniqueName(cloudType.presentableName) { name ->
    servers.none { it.name == name }
  }
}
