/*
 * Checks the Docker.RemoteServers.Filter group and its stopped-containers toggle. The group's
 * visibility depends on whether the Docker Services contributor is among the event's contributors.
 * Turning the toggle off hides stopped containers in DockerTreeFilter and publishes a
 * ServiceEventListener event for DockerMainServiceViewContributor, which the test collects from
 * the project's message bus.
 */
package com.intellij.docker.action

import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.docker.view.DockerTreeFilter
import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ToggleAction
import host.Launcher
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DockerFilterActionGroupTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the filter menu shows with the Docker contributor and hides stopped containers`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val project = report.project!!
    val docker = ServiceViewContributor.CONTRIBUTOR_EP_NAME.extensionList.filterIsInstance<DockerMainServiceViewContributor>().single()
    // The contributors key decides visibility: a set holding the Docker contributor shows the
    // group, and null hides it.
    fun event(contributors: Set<ServiceViewContributor<*>>?) = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { key ->
      when (key) {
        CommonDataKeys.PROJECT.name -> project
        ServiceViewActionUtils.CONTRIBUTORS_KEY.name -> contributors
        else -> null
      }
    })
    val group = ActionManager.getInstance().getAction("Docker.RemoteServers.Filter")
    val withDocker = event(setOf(docker))
    group.update(withDocker)
    assertTrue(withDocker.presentation.isEnabledAndVisible)
    val without = event(null)
    group.update(without)
    assertFalse(without.presentation.isEnabledAndVisible)

    val resets = mutableListOf<Class<*>>()
    // Subscribed before toggling, so that the event the toggle sends is captured; each event's
    // contributor class is recorded.
    project.messageBus.connect().subscribe(ServiceEventListener.TOPIC, ServiceEventListener { resets.add(it.contributorClass) })
    val stopped = ActionManager.getInstance().getAction("Docker.RemoteServers.FilterStoppedContainers") as ToggleAction
    // Deselecting means stopped containers are no longer shown, so the filter reports them hidden
    // and isSelected reads false.
    stopped.setSelected(withDocker, false)
    assertTrue(DockerTreeFilter.getInstance().areStoppedContainersHidden())
    assertFalse(stopped.isSelected(withDocker))
    // Exactly one event was published, and only for the Docker contributor.
    assertEquals(listOf(DockerMainServiceViewContributor::class.java), resets)
    // Turns the toggle back on so the shared filter state does not carry over into other tests.
    stopped.setSelected(withDocker, true)
  }
}
