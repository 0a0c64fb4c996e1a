/*
 * Builds the dashboard tab for a networks group: a header with the group's icon, bold name, and
 * create-network and prune buttons, above a scrollable list bound to the provider's shared model.
 * Each refresh reloads that model before the base refresh runs.
 */
package com.intellij.docker.view.details.network

import com.intellij.docker.action.PruneAction
import com.intellij.docker.action.networks.CreateNetworkAction
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.select
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.icons.AllIcons
import com.intellij.ui.SimpleTextAttributes

class DockerNetworksGroupDetailsProviderProvideTabsForTabManagerClosure(tabManager: DockerTabManager, private val provider: DockerNetworksGroupDetailsProvider, networksGroup: DockerGroupRuntime.NetworksGroup) :
  DockerAbstractDashboardTab<DockerGroupRuntime.NetworksGroup>(tabManager, networksGroup) {

  override fun createScaffold(): Scaffold = Scaffold {
    segment {
      textFragment {
        setIcon(DockerGroupRuntime.NetworksGroup.icon())
        append(DockerGroupRuntime.NetworksGroup.displayName(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
      }
      button(
        AllIcons.General.Add,
        DockerBundle.message("action.Docker.RemoteServers.CreateNetwork.text"),
        CreateNetworkAction()
      )
      button(
        AllIcons.Actions.GC,
        DockerBundle.message("action.Docker.RemoteServers.Prune.text"),
        PruneAction()
      )
    }
    scrollableSegment {
      // The rows come from provider.myModel, which refreshTab refills, so the list follows that
      // model.
      segment(provider.myModel) {
        // Each network row shows its status icon and its name as a link, and clicking the link
        // selects that network.
        cellRenderer = { network ->
          setIcon(network.status.icon)
          append(
            network.presentableName,
            SimpleTextAttributes.LINK_ATTRIBUTES
          ) { network.select() }
        }
      }
    }
  }

  override fun refreshTab(selected: Boolean) {
    // Clearing first stops repeated refreshes from listing networks twice, and an empty myNetworks
    // leaves the list empty.
    provider.myModel.clear()
    provider.myModel.addAll(provider.myNetworks)
    super.refreshTab(selected)
  }
}
