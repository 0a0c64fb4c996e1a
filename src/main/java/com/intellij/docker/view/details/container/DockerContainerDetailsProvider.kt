/*
 * Builds the detail tabs for a container runtime: a log tab, a dashboard tab and an attach tab.
 * The attach tab is added only for a deploying runtime that needs attachment to its container.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerDeployedRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.openapi.options.advanced.AdvancedSettings

class DockerContainerDetailsProvider(private val runtime: DockerApplicationRuntime) : DockerRuntimeDetailsProvider {
  override val tabsHelpId: String
    get() = "Docker.interacting-with-containers"

  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> =
    buildList<DockerDetailsTab<*>> {
      val deployedRuntime = runtime as? DockerDeployedRuntime
      val deployingRuntime = deployedRuntime?.deployingRuntime
      val logIsFirstTab = AdvancedSettings.getBoolean(
        "docker.container.log.is.first.tab")
      var curPosition = 0
      // The log position adds one for a deploying runtime and one when the log is not first. For
      // example, a deploying runtime with the log first gives log 1, dashboard 2 and attach 3.
      add(DockerContainerLogTab(tabManager, runtime, curPosition + (if (deployingRuntime != null) 1 else 0) +
                                                     if (logIsFirstTab) 0 else 1))
      // Skip the slot the log takes when it comes first, and the slot counted for a deploying
      // runtime.
      if (logIsFirstTab) curPosition++
      if (deployingRuntime != null) curPosition++
      add(DockerContainerDashboardTab(tabManager, runtime, curPosition++))

      if (deployingRuntime != null && deployingRuntime.isAttachToContainerNeeded()) {
        add(DockerAttachToContainerTab(tabManager, runtime, curPosition))
      }
    }
}
