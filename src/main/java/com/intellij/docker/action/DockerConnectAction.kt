/*
 * Service-view action that connects a selected Docker server: it marks the server configuration as
 * connected, asks the project's runtimes manager for a connection and expands that connection once
 * it is available.
 */
package com.intellij.docker.action

import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.ui.utils.expand
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class DockerConnectAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java) ?: return
    val project = e.project ?: return

    // The flag is set before the connection is requested, so it is recorded even if getting the
    // connection fails later.
    runtime.configuration.connected = true

    DockerServerRuntimesManager.getInstance(project)
      .getOrCreateConnection(runtime.server)
      .thenApply { conn ->
        conn.expand()
      }
  }

  override fun update(e: AnActionEvent) {
    // A missing target gives null, which is not equal to false, so the action shows only for a
    // selected server runtime that is not yet connected.
    e.presentation.setEnabledAndVisible(ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java)?.isConnected == false)
  }
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
