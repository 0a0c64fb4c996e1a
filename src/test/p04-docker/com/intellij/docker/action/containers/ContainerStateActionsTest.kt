/*
 * Drives the Services view's container actions (pause, unpause, stop, prune and delete) against a
 * live engine and checks the result through a docker-java client on the same engine. Each test
 * creates containers with client and waits in connected for the connection's runtimes manager to
 * list them. It then hands the nodes to perform, which builds an event with event, runs update,
 * asserts the action is enabled and visible, and calls actionPerformed. Outcomes are polled with
 * waitFor because actions reach the engine asynchronously. Confirmation dialogs are answered
 * through TestDialogManager, and the previous dialog is restored in a finally block.
 */
package com.intellij.docker.action.containers

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assertions.fail
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

class ContainerStateActionsTest : EngineConnectionTestBase() {
  /**
   * Built on first use from the default docker-java config and the base class's engine, so every
   * helper and step of one test instance shares this client.
   */
  private val client by lazy { DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine) }

  /**
   * Only the project and the selection are answered and every other key gives null, so an action
   * sees a toolbar event with exactly one selected item and no component.
   */
  private fun event(selected: Any) = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { key ->
    when (key) {
      CommonDataKeys.PROJECT.name -> project
      PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(selected)
      else -> null
    }
  })

  /**
   * Polls every 100 ms for up to 10 s, then asserts the condition once more, so a timeout fails
   * the test instead of returning quietly; the condition is therefore evaluated at least twice.
   */
  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    assertTrue(condition())
  }

  /** The Services-view nodes of the engine's containers [names], by name, once the connection shows them. */
  private fun connected(vararg names: String): Map<String, DockerApplicationRuntime> {
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
    // Waits for an exact count, so the engine must hold no containers beyond names when this runs,
    // or waitFor fails.
    waitFor { connection.runtimesManager.containers.size == names.size }
    // The engine reports names with a leading slash, so "/web" becomes the key "web"; the !! fails
    // if a node has no name.
    return connection.runtimesManager.containers.values.associateBy { it.containerName!!.removePrefix("/") }
  }

  /** Waits until the view follows the engine's events (their stream opens after the connection): a container created then shows up. */
  private fun awaitEvents() {
    val runtimes = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS).runtimesManager
    // Up to 50 probes 200 ms apart, about 10 s in all; each attempt creates a new container
    // (probe1, probe2, …) because container names must be unique on the engine.
    for (probe in 1..50) {
      client.createContainerCmd("nginx:latest").withName("probe$probe").exec()
      Thread.sleep(200)
      // Any probe node appearing shows that a container created after the connection reached the
      // view.
      if (runtimes.containers.values.any { it.containerName!!.startsWith("/probe") }) return
    }
    fail<Unit>("the view does not follow the engine's events")
  }

  /**
   * Returns visibility after update, not enablement, which is what the pause and unpause checks
   * compare.
   */
  private fun offered(actionId: String, selected: Any) =
    event(selected).also { ActionManager.getInstance().getAction(actionId).update(it) }.presentation.isVisible

  /** Performs the registered action on [selected] after checking that it is offered. */
  private fun perform(actionId: String, selected: Any) {
    val action = ActionManager.getInstance().getAction(actionId)
    val event = event(selected)
    action.update(event)
    // The action id is the failure message, so a failed check names the action that was not
    // offered.
    assertTrue(event.presentation.isEnabledAndVisible, actionId)
    action.actionPerformed(event)
  }

  @Test
  fun `a running container is paused, a paused one is offered stop and no pause, and stopped`() {
    // The pull must complete before containers can be created from nginx:latest.
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    val web = client.createContainerCmd("nginx:latest").withName("web").exec().id
    val db = client.createContainerCmd("nginx:latest").withName("db").exec().id
    listOf(web, db).forEach { client.startContainerCmd(it).exec() }
    // db is paused before the view connects, so its node starts out paused.
    client.pauseContainerCmd(db).exec()
    val nodes = connected("web", "db")

    perform("Docker.RemoteServers.PauseContainer", nodes.getValue("web"))
    // The pause is read back from the engine, not from the view.
    waitFor { client.inspectContainerCmd(web).exec().state.paused == true }

    val event = event(nodes.getValue("db"))
    // Updating PauseContainer on the already paused db must hide it.
    ActionManager.getInstance().getAction("Docker.RemoteServers.PauseContainer").update(event)
    assertFalse(event.presentation.isVisible)
    perform("Docker.RemoteServers.StopContainer", nodes.getValue("db"))
    // != true also accepts a null running flag while the engine reports the stop.
    waitFor { client.inspectContainerCmd(db).exec().state.running != true }
  }

  @Test
  fun `a paused container is offered unpause as the engine reports the pause`() {
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    client.startContainerCmd(client.createContainerCmd("nginx:latest").withName("web").exec().id).exec()
    val web = connected("web").getValue("web")
    // Events must flow before pausing, because the unpause offer below depends on the view
    // learning of the pause.
    awaitEvents()

    perform("Docker.RemoteServers.PauseContainer", web)
    // The offered action flips only once the view reports the new state, so both directions are
    // polled rather than checked once.
    waitFor { offered("Docker.RemoteServers.UnpauseContainer", web) }
    perform("Docker.RemoteServers.UnpauseContainer", web)
    waitFor { offered("Docker.RemoteServers.PauseContainer", web) }
  }

  @Test
  fun `a confirmed prune of the server removes what nothing uses, of the images the untagged and of the volumes the anonymous`() {
    listOf("nginx", "busybox", "app").forEach { client.pullImageCmd(it).withTag("latest").start().awaitCompletion() }
    // app:latest moves to busybox's image: the image it named is left untagged
    client.tagImageCmd("busybox:latest", "app", "latest").exec()
    // web is started and so keeps nginx in use; old below is created but never started.
    client.startContainerCmd(client.createContainerCmd("nginx:latest").withName("web").exec().id).exec()
    client.createContainerCmd("nginx:latest").withName("old").exec()
    // A named volume, an anonymous volume and an unused network named spare give the prune
    // something to keep and something to remove.
    client.createVolumeCmd().withName("spare").exec()
    client.createVolumeCmd().exec()
    client.createNetworkCmd().withName("spare").exec()
    // Only waits until both containers are listed; the map itself is not needed.
    connected("web", "old")
    // YES confirms the prune dialog.
    val previous = TestDialogManager.setTestDialog(TestDialog { Messages.YES })
    try {
      // The prune is performed on the connection node itself, not on a container.
      perform("Docker.RemoteServers.Prune", DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS))
    }
    finally {
      TestDialogManager.setTestDialog(previous)
    }
    // Only the running /web survives. The untagged image is removed while the busybox image with
    // both tags and nginx stay. The spare network goes, leaving the three listed. The named volume
    // stays and the anonymous one goes. Lists are compared in order.
    assertEquals(listOf(listOf("/web"), listOf("busybox:latest,app:latest", "nginx:latest"), listOf("bridge", "host", "none"), listOf("spare")),
                 listOf(client.listContainersCmd().withShowAll(true).exec().map { it.names.single() }, client.listImagesCmd().exec().map { it.repoTags.joinToString(",") },
                        client.listNetworksCmd().exec().map { it.name }, client.listVolumesCmd().exec().volumes.map { it.name }))
  }

  @Test
  fun `a confirmed delete removes the container from the engine, a refused one keeps it`() {
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    val id = client.createContainerCmd("nginx:latest").withName("web").exec().id
    val web = connected("web").getValue("web")
    // CANCEL comes first so the container still exists for the confirmed pass; the reverse order
    // would delete before the refusal is tried.
    for ((answer, kept) in listOf(Messages.CANCEL to true, Messages.OK to false)) {
      val previous = TestDialogManager.setTestDialog(TestDialog { answer })
      try {
        perform("Docker.RemoteServers.DeleteContainer", web)
      }
      finally {
        TestDialogManager.setTestDialog(previous)
      }
      // Only the removal is awaited; a refusal is checked at once.
      if (!kept) waitFor { client.listContainersCmd().withShowAll(true).exec().none { it.id == id } }
      assertEquals(kept, client.listContainersCmd().withShowAll(true).exec().any { it.id == id })
    }
  }
}
