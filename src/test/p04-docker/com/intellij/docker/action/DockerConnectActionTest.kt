/*
 * Drives the Docker.RemoteServers.Connect action the way the Services view toolbar would. The
 * Engine server's runtime is found among the Docker contributor's services and passed as the
 * selected item. The action must be shown for the disconnected runtime, is then performed, and
 * must be hidden once the runtime reports connected.
 */
package com.intellij.docker.action

import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DockerConnectActionTest : EngineConnectionTestBase() {
  @Test
  fun `connect is offered for a disconnected connection in the Services view and connects it`() {
    val contributor = ServiceViewContributor.CONTRIBUTOR_EP_NAME.extensionList.filterIsInstance<DockerMainServiceViewContributor>().single()
    // Picks the runtime of the server the base class created, out of all the services the
    // contributor lists.
    val runtime = contributor.getServices(project).map { it.asService() }.filterIsInstance<DockerServerRuntime>().single { it.server == server }
    val action = ActionManager.getInstance().getAction("Docker.RemoteServers.Connect")
    // Builds an event whose data context answers only the project and the selection, returning
    // null for any other key.
    fun event(selected: Any) = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { key ->
      when (key) {
        CommonDataKeys.PROJECT.name -> project
        PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(selected)
        else -> null
      }
    })
    val event = event(runtime)
    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    action.actionPerformed(event)

    // The configuration flag is set at once, but the runtime connects asynchronously, so it is
    // polled for up to 20 seconds.
    assertTrue(server.configuration.connected)
    val deadline = System.currentTimeMillis() + 20_000
    while (!runtime.isConnected && System.currentTimeMillis() < deadline) Thread.sleep(100)
    assertTrue(runtime.isConnected)
    val again = event(runtime)
    action.update(again)
    // A second, fresh event is needed because update writes into that event's own presentation.
    assertFalse(again.presentation.isVisible)
  }
}
