/*
 * Checks that a command saved for the project runs in a container when chosen from the exec popup.
 * The test starts web and waits for its running node, then saves "ls -la /". It performs
 * ExecInContainer with a panel as context component and picks the first entry of the popup shown
 * under that panel. Finally it inspects the engine for the exec this created.
 */
package com.intellij.docker.action.containers

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.settings.DockerExecCommandsManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.popup.list.ListPopupImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit
import javax.swing.JPanel
import javax.swing.SwingUtilities

class ExecInContainerActionTest : EngineConnectionTestBase() {
  @Test
  fun `a saved command chosen in the popup is executed in the running container`() {
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    val id = client.createContainerCmd("nginx:latest").withName("web").exec().id
    client.startContainerCmd(id).exec()
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
    var deadline = System.currentTimeMillis() + 10_000
    // Waits for any running node; single below then requires exactly one named /web.
    while (connection.runtimesManager.containers.values.none { it.isRunning() } && System.currentTimeMillis() < deadline) Thread.sleep(100)
    val web = connection.runtimesManager.containers.values.single { it.containerName == "/web" }
    // Saved before the action runs, so the popup can list it.
    DockerExecCommandsManager.getInstance(project).addCommand("ls -la /")

    // The popup is anchored to this panel, which is how getChildPopups finds it below.
    val owner = JPanel()
    val action = ActionManager.getInstance().getAction("Docker.RemoteServers.ExecInContainer")
    val event = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { key ->
      when (key) {
        CommonDataKeys.PROJECT.name -> project
        PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(web)
        // Unlike the toolbar events elsewhere, this event also answers the context component.
        PlatformCoreDataKeys.CONTEXT_COMPONENT.name -> owner
        else -> null
      }
    })
    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    SwingUtilities.invokeAndWait { action.actionPerformed(event) }
    // Exactly one popup must be open under owner, and it must be a list popup or the cast fails.
    val popup = JBPopupFactory.getInstance().getChildPopups(owner).single() as ListPopupImpl
    // choose(0) takes the first row, expected to be the saved command.
    SwingUtilities.invokeAndWait { popup.choose(0) }

    deadline = System.currentTimeMillis() + 10_000
    // The exec is created asynchronously; execIds can be null before any exec exists, hence
    // isNullOrEmpty.
    while (client.inspectContainerCmd(id).exec().execIds.isNullOrEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    val exec = client.inspectExecCmd(client.inspectContainerCmd(id).exec().execIds.single()).exec()
    // The saved text is split on spaces: "ls -la /" gives entry point "ls" and arguments "-la" and
    // "/".
    assertEquals("ls", exec.processConfig.entryPoint)
    assertEquals(listOf("-la", "/"), exec.processConfig.arguments)
  }
}
