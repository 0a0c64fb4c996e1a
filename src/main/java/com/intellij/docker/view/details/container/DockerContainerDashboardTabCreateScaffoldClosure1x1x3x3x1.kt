/*
 * Runs the edit action for one existing volume binding of a container tab. EditVolumePerformer
 * applies the change through the tab's applyConfig and volume model. When the container's source
 * run configuration label matches a project run configuration by name, that configuration's
 * bindings are rewritten too.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.utils.getDockerRunConfigs

internal class DockerContainerDashboardTabCreateScaffoldClosure1x1x3x3x1(
  private val tab: DockerContainerDashboardTab,
  private val volume: DockerVolumeBinding,
) : () -> Unit {
  override fun invoke() {
    EditVolumePerformer(tab::applyConfig, tab.myVolumesModel, volume, tab.runtime.context.serverConfiguration)
      .performAndRun { newVolume ->
      // Replace the edited binding in the source run configuration as well
      (tab.runtime.agentContainer.containerLabels["com.intellij.docker.source.run.configuration"] as String?)?.let { runConfigName ->
        val runConfig = getDockerRunConfigs(tab.project).find { it.config.name == runConfigName } ?: return@performAndRun
        val configSettings = runConfig.deploymentConfiguration
        // Removes every binding equal to the old one and appends the edited binding, so the edited
        // binding moves to the end of the list.
        configSettings.volumeBindings = mutableListOf(*configSettings.volumeBindings.filter { it != volume }.toTypedArray(), newVolume as DockerVolumeBindingImpl)
      }
    }
  }
}
