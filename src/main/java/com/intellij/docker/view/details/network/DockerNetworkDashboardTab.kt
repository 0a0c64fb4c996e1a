/*
 * Shows one Docker network as a dashboard tab. The header segment gives the network name, short id
 * and IPv6 state, an inspect button and, for networks that are not predefined, a delete button.
 * Below it, three list segments are bound to list models for connected containers, labels and IPAM
 * configs, and the package's closure classes render them. The scaffold only reads the models, and
 * refreshTab rebuilds them from the runtime's current network data.
 */
package com.intellij.docker.view.details.network

import com.github.dockerjava.api.model.Network
import com.intellij.docker.DockerIcons
import com.intellij.docker.action.InspectDockerAction
import com.intellij.docker.action.networks.DeleteNetworkAction
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.refreshIfNeeded
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.docker.view.details.shortenDockerId
import com.intellij.icons.AllIcons
import com.intellij.ui.SimpleTextAttributes
import javax.swing.DefaultListModel

class DockerNetworkDashboardTab(tabManager: DockerTabManager, runtime: DockerNetworkRuntime) :
  DockerAbstractDashboardTab<DockerNetworkRuntime>(tabManager, runtime) {
  /**
   * Each ContainerCell pairs a known container runtime with its endpoint config in this network;
   * the model is filled only by refreshTab.
   */
  private val myContainersModel = DefaultListModel<ContainerCell>()
  /**
   * Labels are kept as key/value pairs taken from the network's label map.
   */
  private val myLabelsModel = DefaultListModel<Pair<String, String>>()
  private val myIpamModel = DefaultListModel<Network.Ipam.Config>()

  // Lets the scaffold closures in this package reach the protected runtime
  internal val networkRuntime: DockerNetworkRuntime
    get() = runtime

  /**
   * The header segment comes first, followed by the containers, labels and IPAM list segments in
   * that order.
   */
  override fun createScaffold(): Scaffold = Scaffold {
    segment {
      textFragment {
        icon = DockerIcons.Network
        append(runtime.network.name, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        append(" ${runtime.network.id.shortenDockerId()}", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        toolTipText = runtime.network.tooltipText
      }
      textFragment {
        // The icon and message depend only on the network's enableIPv6 flag.
        if (runtime.network.enableIPv6) {
          icon = AllIcons.Actions.Commit
          append(DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.ipv6.enabled"),
                 SimpleTextAttributes.REGULAR_ATTRIBUTES)
        } else {
          icon = AllIcons.Actions.CloseHovered
          append(DockerBundle.message("DockerNetworkDetails.DockerNetworkDashboardTab.ipv6.disabled"),
                 SimpleTextAttributes.REGULAR_ATTRIBUTES)
        }
        toolTipText = runtime.network.tooltipText
      }
      button(AllIcons.Actions.Find, DockerBundle.message("action.Docker.RemoteServers.InspectContainerOrImage.text"), InspectDockerAction())
      // Predefined networks get no delete button.
      if (!runtime.isPredefined()) {
        button(AllIcons.Actions.GC, DockerBundle.message("DockerAbstractDashboardTab.action.remove.hint"), DeleteNetworkAction())
      }
    }
    // These segments keep references to the model objects, so refreshTab changes what they show by
    // updating the same models.
    segment(myContainersModel, DockerNetworkDashboardTabCreateScaffoldClosure1x2(this@DockerNetworkDashboardTab))
    segment(myLabelsModel, DockerNetworkDashboardTabCreateScaffoldClosure1x3)
    segment(myIpamModel, DockerNetworkDashboardTabCreateScaffoldClosure1x4(this@DockerNetworkDashboardTab))
  }

  override fun refreshTab(selected: Boolean) {
    // A null label map or IPAM config becomes an empty set, which clears the segment instead of
    // leaving old rows.
    val labels = runtime.network.labels?.toList()?.toSet() ?: emptySet()
    val ipam = runtime.network.ipam?.config?.toSet() ?: emptySet()
    // Each container id in the network is matched against the application runtimes of all runtime
    // kinds the manager knows. Ids with no match are dropped, so a network listing ids a and b,
    // where only a is known, shows one row.
    val containers = runtime.network.containers?.asSequence()?.mapNotNull { (id, v) ->
      val manager = runtime.context.runtimesManager
      (manager.containers.values + manager.images.values + manager.networks.values + manager.volumes.values)
        .filterIsInstance<DockerApplicationRuntime>().find { it.id == id }?.let {
          ContainerCell(it, v)
        }
    }?.toSet() ?: emptySet()
    // The models are brought up to date before the base refresh runs.
    myContainersModel.refreshIfNeeded(containers)
    myIpamModel.refreshIfNeeded(ipam)
    myLabelsModel.refreshIfNeeded(labels)
    super.refreshTab(selected)
  }
}
