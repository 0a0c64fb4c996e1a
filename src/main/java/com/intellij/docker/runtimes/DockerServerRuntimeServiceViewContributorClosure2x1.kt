/*
 * Service view contributor for a Docker server runtime that shows a message panel with the
 * runtime's current status text and connects on double click. Connecting is asynchronous, and the
 * node is expanded only after the connection future succeeds.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.ui.utils.expand
import com.intellij.docker.view.DockerRuntimeServiceViewContributor
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.impl.runtime.ui.RemoteServersDeploymentManager
import java.awt.event.MouseEvent
import javax.swing.JComponent

class DockerServerRuntimeServiceViewContributorClosure2x1 internal constructor(private val serverRuntime: DockerServerRuntime,
                                                                               private val serviceProject: Project)
  : DockerRuntimeServiceViewContributor(serverRuntime) {
  /**
   * Created once per contributor and reused by every getComponent call.
   */
  private val myPanel = RemoteServersDeploymentManager.createMessagePanel()

  override fun getComponent(): JComponent {
    // Reset from the current status on every call, so the panel text follows status changes.
    myPanel.setEmptyText(serverRuntime.myStatus.text.get())
    return myPanel.component
  }

  /**
   * Returns true at once, before the connection is ready; if the connection future fails, the
   * configuration is not marked connected and the node is not expanded.
   */
  override fun handleDoubleClick(event: MouseEvent): Boolean {
    DockerServerRuntimesManager.getInstance(serviceProject)
      .getOrCreateConnection(serverRuntime.server)
      .thenAccept {
        (serverRuntime.server.configuration as DockerCloudConfiguration).connected = true
        serverRuntime.expand()
      }
    return true
  }
}
