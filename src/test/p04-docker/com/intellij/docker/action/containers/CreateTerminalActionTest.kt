/*
 * Checks that terminals opened on a running container get numbered tabs in order. The test starts
 * an nginx container named web and waits for the connection to report a running node. It performs
 * the CreateTerminal action on that node twice on the event dispatch thread, then reads the
 * container's tab titles there too.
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
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

class CreateTerminalActionTest : EngineConnectionTestBase() {
  @Test
  fun `each terminal opened on a running container gets the next number`() {
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    client.startContainerCmd(client.createContainerCmd("nginx:latest").withName("web").exec().id).exec()
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
    val deadline = System.currentTimeMillis() + 10_000
    // Waits for any running node, not for web itself; the next line then requires exactly one node
    // named /web.
    while (connection.runtimesManager.containers.values.none { it.isRunning() } && System.currentTimeMillis() < deadline) Thread.sleep(100)
    val web = connection.runtimesManager.containers.values.single { it.containerName == "/web" }

    val action = ActionManager.getInstance().getAction("Docker.RemoteServers.CreateTerminal")
    // A fresh event for each run, with update always before actionPerformed.
    repeat(2) {
      val event = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { key ->
        when (key) {
          CommonDataKeys.PROJECT.name -> project
          PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(web)
          else -> null
        }
      })
      action.update(event)
      // invokeAndWait runs the action on the event dispatch thread and blocks until it returns, so
      // both tabs exist before the titles are read.
      SwingUtilities.invokeAndWait { action.actionPerformed(event) }
    }
    var titles = emptyList<String>()
    // Tabs are read on the event dispatch thread, and only titles starting with Terminal are kept,
    // so the container's other tabs do not affect the comparison.
    SwingUtilities.invokeAndWait { titles = web.tabManager.getTabs().map { it.title.get() }.filter { it.startsWith("Terminal") } }
    assertEquals(listOf("Terminal (1)", "Terminal (2)"), titles)
  }
}
