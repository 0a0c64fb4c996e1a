/*
 * Checks that the volume-delete action removes an unused volume from the engine with no prompt
 * when it is given a selection that holds only that volume. The test creates the volume through a
 * docker-java client on the test engine and waits until the IDE connection's runtimes manager
 * lists it. It then builds an action event from a data context that answers the project and the
 * selected items, and calls update before actionPerformed. The engine's volume list is polled to
 * confirm the removal.
 */
package com.intellij.docker.action.volumes

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

class DeleteVolumeActionTest : EngineConnectionTestBase() {
  @Test
  fun `a volume that no container uses is deleted from the engine without asking`() {
    // The client talks to the same engine as the base class's server, so the volume it creates is
    // the one the IDE connection later lists.
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.createVolumeCmd().withName("cache").exec()
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
    var deadline = System.currentTimeMillis() + 10_000
    // Volumes reach the runtimes manager asynchronously, so this polls every 100 ms for up to 10
    // s. The single() below fails if no volume or more than one volume arrived.
    while (connection.runtimesManager.volumes.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    val cache = connection.runtimesManager.volumes.values.single()

    val action = ActionManager.getInstance().getAction("Docker.RemoteServers.DeleteVolume")
    // The data context matches keys by name and answers only the project and the selected items;
    // every other key gets null.
    val event = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { key ->
      when (key) {
        CommonDataKeys.PROJECT.name -> project
        PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(cache)
        else -> null
      }
    })
    // update decides from the selection whether the action is enabled and visible, so it has to
    // run before the assertion and before actionPerformed.
    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    action.actionPerformed(event)

    deadline = System.currentTimeMillis() + 10_000
    // Deletion may finish after actionPerformed returns, so this polls for up to 10 s. The final
    // assertion then reads the volume list once more.
    while (client.listVolumesCmd().exec().volumes.orEmpty().any { it.name == "cache" } && System.currentTimeMillis() < deadline) Thread.sleep(100)
    assertFalse(client.listVolumesCmd().exec().volumes.orEmpty().any { it.name == "cache" })
  }
}
