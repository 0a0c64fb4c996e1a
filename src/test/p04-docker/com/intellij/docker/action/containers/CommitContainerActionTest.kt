/*
 * Checks that the Docker.RemoteServers.CommitContainer action is enabled and visible when a
 * container is the Services view selection. The container is first created in the engine and then
 * waited for through the Engine connection's runtimes manager. The selected object is therefore
 * the runtime the connection built for it.
 */
package com.intellij.docker.action.containers

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

class CommitContainerActionTest : EngineConnectionTestBase() {
  /**
   * Runs only update, on a fresh event carrying the project and the given selection, and returns
   * the event so that its presentation can be checked.
   */
  private fun update(selected: Array<Any>): AnActionEvent {
    val event = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        PlatformCoreDataKeys.SELECTED_ITEMS.name -> selected
        else -> null
      }
    })
    ActionManager.getInstance().getAction("Docker.RemoteServers.CommitContainer").update(event)
    return event
  }

  @Test
  fun `commit is offered for a container selected in the Services view`() {
    // The client is given the engine as its transport, so the container lands in the engine that
    // the connection reads.
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    client.createContainerCmd("nginx:latest").withName("web").exec()
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
    val deadline = System.currentTimeMillis() + 10_000
    // Allows up to ten seconds for the container to be listed after the connection opens.
    while (connection.runtimesManager.containers.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    val web = connection.runtimesManager.containers.values.single { it.containerName == "/web" }

    // The container runtime alone is passed as the selection.
    assertTrue(update(arrayOf(web)).presentation.isEnabledAndVisible)
  }
}
