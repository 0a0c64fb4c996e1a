/*
 * Gives a volume runtime its details: a single dashboard tab for the asking tab manager, built
 * anew on each call.
 */
package com.intellij.docker.view.details.volume

import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager

class DockerVolumeDetailsProvider(private val runtime: DockerVolumeRuntime) : DockerRuntimeDetailsProvider {
  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> = listOf(DockerVolumeDashboardTab(tabManager, runtime))
}
