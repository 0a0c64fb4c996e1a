/*
 * Checks that the StartContainer action starts a container that was created but never started. The
 * test creates web from nginx and waits for the connection to list any container. It performs the
 * action on the web node and polls the engine until it reports the container running.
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

class StartContainerActionTest : EngineConnectionTestBase() {
  @Test
  fun `start runs a created container selected in the Services view`() {
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    val id = client.createContainerCmd("nginx:latest").withName("web").exec().id
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
    var deadline = System.currentTimeMillis() + 10_000
    // Waits only for a non-empty list; single then requires exactly one node named /web.
    while (connection.runtimesManager.containers.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    val web = connection.runtimesManager.containers.values.single { it.containerName == "/web" }

    val action = ActionManager.getInstance().getAction("Docker.RemoteServers.StartContainer")
    val event = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { key ->
      when (key) {
        CommonDataKeys.PROJECT.name -> project
        PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(web)
        else -> null
      }
    })
    action.update(event)
    // The action must be offered for a created, stopped container before it is performed.
    assertTrue(event.presentation.isEnabledAndVisible)
    action.actionPerformed(event)

    deadline = System.currentTimeMillis() + 10_000
    // running is a nullable Boolean, so != true keeps polling while it is null or false; the
    // assertion after repeats the check so a timeout fails.
    while (client.inspectContainerCmd(id).exec().state.running != true && System.currentTimeMillis() < deadline) Thread.sleep(100)
    assertTrue(client.inspectContainerCmd(id).exec().state.running == true)
  }
}
