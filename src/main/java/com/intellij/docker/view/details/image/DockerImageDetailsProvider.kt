/*
 * Gives the details view of an image two tabs in this order: its dashboard, then its layers, both
 * built for the same tab manager and runtime.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.view.details.image.layers.DockerImageLayersTab
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager

class DockerImageDetailsProvider(private val runtime: DockerImageRuntime) : DockerRuntimeDetailsProvider {
  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> = listOf(DockerImageDashboardTab(tabManager, runtime), DockerImageLayersTab(tabManager, runtime))
}
