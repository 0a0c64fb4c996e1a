/*
 * Checks that DeleteImage removes an image no container uses. nginx is pulled but no container is
 * created from it. The action runs with no test dialog installed, so the test relies on it not
 * asking for confirmation. The engine's image list is then polled until it is empty.
 */
package com.intellij.docker.action.images

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

class DeleteImageActionTest : EngineConnectionTestBase() {
  @Test
  fun `an image that no container uses is deleted from the engine without asking`() {
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
    var deadline = System.currentTimeMillis() + 10_000
    while (connection.runtimesManager.images.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    // single requires exactly one image node, the nginx just pulled.
    val image = connection.runtimesManager.images.values.single()

    val action = ActionManager.getInstance().getAction("Docker.RemoteServers.DeleteImage")
    val event = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { key ->
      when (key) {
        CommonDataKeys.PROJECT.name -> project
        PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(image)
        else -> null
      }
    })
    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    // Removal reaches the engine asynchronously, hence the polling below.
    action.actionPerformed(event)

    deadline = System.currentTimeMillis() + 10_000
    while (client.listImagesCmd().exec().isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    // toList lets the result compare with an empty list, and any image left after the deadline
    // shows up in the failure message.
    assertEquals(emptyList<Any>(), client.listImagesCmd().exec().toList())
  }
}
