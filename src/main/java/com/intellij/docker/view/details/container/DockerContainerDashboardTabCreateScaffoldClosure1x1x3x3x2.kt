/*
 * Runs the remove action for one volume binding of a container tab. RemoveElementActionPerformer
 * updates the tab's volume model and applies the config. The run configuration named by the
 * container's source label, if one exists, then loses the binding too.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.utils.getDockerRunConfigs

internal class DockerContainerDashboardTabCreateScaffoldClosure1x1x3x3x2(
  private val tab: DockerContainerDashboardTab,
  private val volume: DockerVolumeBinding,
) : () -> Unit {
  override fun invoke() {
    RemoveElementActionPerformer(
      tab::applyConfig, tab.myVolumesModel, volume, VolumesConfigProvider()
    ).performAndRun {
      // Drop the removed binding from the source run configuration as well
      (tab.runtime.agentContainer.containerLabels["com.intellij.docker.source.run.configuration"] as String?)?.let { runConfigName ->
        val runConfig = getDockerRunConfigs(tab.project).find { it.config.name == runConfigName } ?: return@performAndRun
        val configSettings = runConfig.deploymentConfiguration
        // Filtering by equality drops every matching binding, not just the first one. If none
        // matches, an equal list still replaces the old one.
        configSettings.volumeBindings = configSettings.volumeBindings.filter { it != volume }.toMutableList()
      }
    }
  }
}
