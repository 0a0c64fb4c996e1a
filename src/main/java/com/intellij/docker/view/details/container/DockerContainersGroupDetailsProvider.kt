/*
 * Supplies the details tabs for a containers group: a single tab, built from the tab manager, this
 * provider and the group.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import javax.swing.DefaultListModel

/**
 * The dashboard of the group: its tab refills [myContainersModel] from the group's current children on every refresh.
 */
class DockerContainersGroupDetailsProvider(private val group: DockerGroupRuntime.ContainersGroup) : DockerRuntimeDetailsProvider {
  /**
   * Not cached: each read returns the group's children at that moment, so a refresh sees
   * containers added or removed since the last one.
   */
  internal val myContainers: List<DockerApplicationRuntime>
    get() = group.children

  internal val myContainersModel = DefaultListModel<DockerApplicationRuntime>()

  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> = listOf(DockerContainersGroupDetailsProviderProvideTabsForTabManagerClosure(tabManager, this, group))
}
