/*
 * Gives a network runtime its details: a single dashboard tab for the asking tab manager.
 */
package com.intellij.docker.view.details.network

import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager

class DockerNetworkRuntimeDetailsProvider(private val runtime: DockerNetworkRuntime) : DockerRuntimeDetailsProvider {
  /**
   * A new tab is built on each call.
   */
  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> = listOf(DockerNetworkDashboardTab(tabManager, runtime))
}
