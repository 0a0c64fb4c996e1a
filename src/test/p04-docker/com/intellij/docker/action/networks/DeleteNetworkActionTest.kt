/*
 * Checks DeleteNetwork on a user-created network and on a predefined one. networks waits for the
 * connection to list the engine's networks, and event builds a toolbar event that selects one
 * network node. The first test confirms the dialog and polls the engine until the network is gone.
 * The second only updates the action and expects it shown but disabled.
 */
package com.intellij.docker.action.networks

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

class DeleteNetworkActionTest : EngineConnectionTestBase() {
  /**
   * A getter, so the registered action is looked up again on each use.
   */
  private val action get() = ActionManager.getInstance().getAction("Docker.RemoteServers.DeleteNetwork")

  private fun event(selected: DockerNetworkRuntime) = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { key ->
    when (key) {
      CommonDataKeys.PROJECT.name -> project
      PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(selected)
      else -> null
    }
  })

  private fun networks(): Map<String, DockerNetworkRuntime> {
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
    val deadline = System.currentTimeMillis() + 10_000
    // Stops once four networks are listed or after 10 s, and returns whatever map the manager
    // holds then; the callers' single fails if the wanted network is missing.
    while (connection.runtimesManager.networks.size < 4 && System.currentTimeMillis() < deadline) Thread.sleep(100)
    return connection.runtimesManager.networks
  }

  @Test
  fun `a confirmed delete removes the network from the engine`() {
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    // Created before networks() so the wait covers it too.
    client.createNetworkCmd().withName("backend").exec()
    val backend = networks().values.single { it.network.name == "backend" }
    val event = event(backend)
    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)

    // OK confirms the deletion; the previous dialog is restored in finally.
    val previous = TestDialogManager.setTestDialog(TestDialog { Messages.OK })
    try {
      action.actionPerformed(event)
    }
    finally {
      TestDialogManager.setTestDialog(previous)
    }
    val deadline = System.currentTimeMillis() + 10_000
    // Polls the engine by network name, not the view.
    while (client.listNetworksCmd().exec().any { it.name == "backend" } && System.currentTimeMillis() < deadline) Thread.sleep(100)
    assertFalse(client.listNetworksCmd().exec().any { it.name == "backend" })
  }

  @Test
  fun `a predefined network cannot be deleted`() {
    val event = event(networks().values.single { it.network.name == "bridge" })
    action.update(event)
    // Visible but disabled: the action applies to network nodes yet refuses bridge.
    assertTrue(event.presentation.isVisible)
    assertFalse(event.presentation.isEnabled)
  }
}
