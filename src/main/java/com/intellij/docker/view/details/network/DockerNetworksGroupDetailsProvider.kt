/*
 * Gives the networks group a single dashboard tab, built with this provider, whose two members it
 * can reach: myNetworks, read from the group, and myModel, the list model created once per
 * provider.
 */
package com.intellij.docker.view.details.network

import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import javax.swing.DefaultListModel

/**
 * The dashboard of the group: its tab refills [myModel] from the group's current children on every refresh.
 */
class DockerNetworksGroupDetailsProvider(private val group: DockerGroupRuntime.NetworksGroup) : DockerRuntimeDetailsProvider {
  /**
   * A getter with no backing field, so each read returns the group's children as they are at that
   * moment.
   */
  internal val myNetworks: List<DockerNetworkRuntime>
    get() = group.children

  internal val myModel = DefaultListModel<DockerNetworkRuntime>()

  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> = listOf(DockerNetworksGroupDetailsProviderProvideTabsForTabManagerClosure(tabManager, this, group))
}
