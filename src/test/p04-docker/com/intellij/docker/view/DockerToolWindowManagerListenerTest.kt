/*
 * Checks that connections marked connected are connected when the Docker tool window is shown, and
 * not when another window is shown. Windows are registered at the top anchor and shown directly.
 */
package com.intellij.docker.view

import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.execution.services.ServiceViewManager
import com.intellij.openapi.wm.RegisterToolWindowTask
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DockerToolWindowManagerListenerTest : EngineConnectionTestBase() {
  private fun show(id: String) =
    ToolWindowManager.getInstance(project).registerToolWindow(RegisterToolWindowTask(id, ToolWindowAnchor.TOP, null)).show()

  private fun connectedCount(): Int {
    val deadline = System.currentTimeMillis() + 10_000
    // Connecting is asynchronous, so this polls every 50 ms for up to 10 seconds before counting.
    while (DockerServerRuntimesManager.getConnectedManagers(project).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    return DockerServerRuntimesManager.getConnectedManagers(project).size
  }

  @Test
  fun `showing the Docker window connects the connections marked connected, other windows do not`() {
    server.configuration.connected = true
    ServiceViewManager.getInstance(project)
    show("Project")
    // A fixed pause gives any connection the Project window might start time to appear before the
    // zero count is checked.
    Thread.sleep(300)
    assertEquals(0, DockerServerRuntimesManager.getConnectedManagers(project).size)
    show("Docker")
    assertEquals(1, connectedCount())
  }
}
