package com.intellij.docker.view.details.volume

import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import javax.swing.DefaultListModel

/**
 * The dashboard of the group: its tab refills [myModel] from the group's current children on every refresh.
 */
class DockerVolumesGroupDetailsProvider(private val group: DockerGroupRuntime.VolumesGroup) : DockerRuntimeDetailsProvider {
  internal val myVolumes: List<DockerVolumeRuntime>
    get() = group.children

  internal val myModel = DefaultListModel<DockerVolumeRuntime>()

  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> = listOf(VolumesGroupDashboardTab(tabManager, this, group))
}
