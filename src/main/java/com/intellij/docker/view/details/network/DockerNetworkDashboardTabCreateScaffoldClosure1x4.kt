/*
 * Lays out a segment of IPAM config entries for the tab's network. It shows a grayed heading, then
 * a driver line read from the tab's runtime, then one row per config. Each row shows only its
 * non-null fields, so a config with just a subnet renders a single label and value.
 */
package com.intellij.docker.view.details.network

import com.github.dockerjava.api.model.Network
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.ui.SimpleTextAttributes

internal class DockerNetworkDashboardTabCreateScaffoldClosure1x4(private val tab: DockerNetworkDashboardTab) : (Scaffold.SegmentWithElements<Network.Ipam.Config>) -> Unit {
  override fun invoke(segment: Scaffold.SegmentWithElements<Network.Ipam.Config>) {
    segment.textFragment {
      append(DockerBundle.message("DockerNetworkDetails.IpamPropertiesEditor.title"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
    segment.textFragment {
      append(DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.driver") + ":", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
      // The driver comes from the tab's current network and not from the row, so it is the same
      // for every config; Kotlin string concatenation prints a null driver as "null".
      append(" " + tab.runtime.network.driver, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    }
    // The four null checks are independent, so any mix of present fields renders in the fixed
    // order subnet, gateway, IP range, network.
    segment.cellRenderer = {
      if (it.subnet != null) {
        append(DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.subnet") + ":", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        append(" " + it.subnet)
        append("   ")
      }
      if (it.gateway != null) {
        append(DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.gateway") + ":", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        append(" " + it.gateway)
        append("   ")
      }
      if (it.ipRange != null) {
        append(DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.ip.range") + ":", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        append(" " + it.ipRange)
        append("   ")
      }
      if (it.networkID != null) {
        append(DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.network") + ":", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        // The network ID is the last field and appends no separator after it.
        append(" " + it.networkID)
      }
    }
  }
}
