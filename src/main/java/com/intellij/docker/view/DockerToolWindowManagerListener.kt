/*
 * Reacts to tool windows being shown. The first time the window hosting the Docker service view
 * appears, and only if the "docker.connect.automatically" advanced setting is on, it reconnects
 * every Docker server whose configuration is marked connected. It expands each connection once it
 * completes, and the one-shot flag skips later shows.
 */
package com.intellij.docker.view

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.ui.utils.expand
import com.intellij.docker.utils.DockerUtils
import com.intellij.execution.services.ServiceViewManager
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ex.ToolWindowManagerListener

class DockerToolWindowManagerListener : ToolWindowManagerListener {
  private var myIsInvoked = false

  override fun toolWindowShown(toolWindow: ToolWindow) {
    // Falls back to "Services" while the project's ServiceViewManager has not been created yet.
    val id = toolWindow.project.serviceIfCreated<ServiceViewManager>()?.getToolWindowId(DockerMainServiceViewContributor::class.java) ?: "Services"
    if (toolWindow.id == id && !myIsInvoked) {
      myIsInvoked = true
      if (AdvancedSettings.getBoolean("docker.connect.automatically")) {
        DockerUtils.getDockerServers()
          .asSequence()
          .filter { (it.configuration as DockerCloudConfiguration).connected }
          .forEach { server ->
            DockerServerRuntimesManager
              .getInstance(toolWindow.project)
              .getOrCreateConnection(server)
              .thenAccept { it.expand() }
          }
      }
    }
  }
}
