/*
 * Renders one row of the network's container list. The row shows the container's status icon, its
 * name as a link that selects the container, its address in gray, and a cancel action that
 * disconnects the container from this network.
 */
package com.intellij.docker.view.details.network

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.scaffold.ScaffoldCellRenderer
import com.intellij.docker.ui.utils.select
import com.intellij.icons.AllIcons
import com.intellij.ui.SimpleTextAttributes

internal class DockerNetworkDashboardTabCreateScaffoldClosure1x2x2(private val tab: DockerNetworkDashboardTab) :
  (ScaffoldCellRenderer<ContainerCell>, ContainerCell) -> Unit {
  override fun invoke(renderer: ScaffoldCellRenderer<ContainerCell>, cell: ContainerCell) {
    renderer.icon = cell.container.status.icon
    // A leading slash is removed, so "/web" shows as "web", and a null name shows as "<unknown>".
    renderer.append(cell.container.containerName?.removePrefix("/") ?: "<unknown>",
                    SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES, Runnable { cell.container.select() })
    renderer.append("  ")
    // The IPv4 address is preferred, and the IPv6 one is used only when there is no IPv4 address;
    // if both are null, the !! throws.
    renderer.append(cell.config.ipv4Address ?: cell.config.ipv6Address!!, SimpleTextAttributes.GRAYED_ATTRIBUTES)
    renderer.action(AllIcons.Actions.Cancel,
                    DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.disconnect")) {
      // The disconnect uses the container's id on this tab's network runtime.
      tab.networkRuntime.disconnectContainer(cell.container.id)
    }
  }
}
