/*
 * Builds the port-bindings segment of a container dashboard tab. The segment gets a grayed header
 * with an add action, a copy format for each binding, and a renderer that shows each binding as a
 * clickable host address followed by container port and protocol, with edit and remove actions.
 * The add, edit and remove performers each apply changes through the tab's applyConfig against its
 * ports model. Afterwards they call overridePortsInRunConfig, which copies the container's
 * inspected port bindings into the run configuration named by the container's source label.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.utils.getDockerRunConfigs
import com.intellij.docker.view.details.addStandardEditAction
import com.intellij.docker.view.details.addStandardRemoveAction
import com.intellij.docker.view.details.appendStandardAddAction
import com.intellij.ide.BrowserUtil
import com.intellij.ui.SimpleTextAttributes

internal class DockerContainerDashboardTabCreateScaffoldClosure1x1x2(private val owner: DockerContainerDashboardTab): (Scaffold.SegmentWithElements<DockerPortBinding>) -> Unit {
  override fun invoke(segment: Scaffold.SegmentWithElements<DockerPortBinding>) {
    segment.textFragment {
      append(DockerBundle.message("DockerContainerDashboardTab.segment.ports"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
      appendStandardAddAction {
        AddPortPerformer(
          owner::applyConfig,
          owner.myPortsModel
        ).performAndRun {
          overridePortsInRunConfig(owner)
        }
      }
    }
    segment.copyDataProvider = { port ->
      (port.hostIp ?: "0.0.0.0") + ":" + port.hostPort + ":" + port.containerPort + "/" + port.protocol
    }
    segment.cellRenderer = { port ->
      val hostIp = port.hostIp ?: "0.0.0.0"
      val host = "$hostIp:${port.hostPort}"
      append(host, SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
        BrowserUtil.browse("http://${if (hostIp == "0.0.0.0") "localhost" else hostIp}:${port.hostPort}/")
      }
      append(":${port.containerPort}/${port.protocol}")
      addStandardEditAction {
        EditPortPerformer(
          owner::applyConfig,
          owner.myPortsModel, port
        ).performAndRun {
          overridePortsInRunConfig(owner)
        }
      }
      addStandardRemoveAction {
        RemoveElementActionPerformer(
          owner::applyConfig,
          owner.myPortsModel, port, PortsConfigProvider()
        ).performAndRun {
          overridePortsInRunConfig(owner)
        }
      }
    }
  }

  companion object {
    // Copies the container's current port bindings into the run configuration the container was started from.
    fun overridePortsInRunConfig(owner: DockerContainerDashboardTab) {
      val inspection = owner.runtime.agentContainer.containerAdditionalData
      (owner.runtime.agentContainer.containerLabels["com.intellij.docker.source.run.configuration"] as String?)?.let { configName ->
        val wrapper = getDockerRunConfigs(owner.project).firstOrNull { it.config.name == configName } ?: return
        with(wrapper.deploymentConfiguration) {
          // When there is no inspection data, the bindings are replaced by an empty list.
          portBindings = inspection?.portBindings?.map { it as DockerPortBindingImpl }?.toMutableList() ?: mutableListOf()
        }
      }
    }

  }
}
