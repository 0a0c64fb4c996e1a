/*
 * Builds the volumes header of a container's dashboard scaffold: a grayed label followed by the
 * standard add action. Clicking add runs an AddVolumePerformer, which applies the new binding
 * through the tab's applyConfig and volume model. If the container has a source run configuration
 * label, the project run configuration with that name also gets the new binding. If no run
 * configuration has that name, nothing more happens.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.utils.getDockerRunConfigs
import com.intellij.docker.view.details.appendStandardAddAction
import com.intellij.ui.SimpleTextAttributes

internal class DockerContainerDashboardTabCreateScaffoldClosure1x1x3x1(private val tab: DockerContainerDashboardTab) :
  (Scaffold.SimpleSegment.TextFragment) -> Unit {
  override fun invoke(textFragment: Scaffold.SimpleSegment.TextFragment) {
    textFragment.append(DockerBundle.message("DockerContainerDashboardTab.segment.volumes"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
    textFragment.appendStandardAddAction {
      AddVolumePerformer(
        tab::applyConfig,
        tab.myVolumesModel,
        tab.runtime.context.serverConfiguration
      ).performAndRun { newVolume ->
        // Keep the run configuration the container was created from in sync
        (tab.runtime.agentContainer.containerLabels["com.intellij.docker.source.run.configuration"] as String?)?.let { runConfigName ->
          val runConfig = getDockerRunConfigs(tab.project).find { it.config.name == runConfigName } ?: return@performAndRun
          val configSettings = runConfig.deploymentConfiguration
          // This builds a new list from the old bindings plus the new one, leaving the new binding
          // last. The cast throws if the performer returns a binding that is not a
          // DockerVolumeBindingImpl.
          configSettings.volumeBindings = mutableListOf(*configSettings.volumeBindings.toTypedArray(), newVolume as DockerVolumeBindingImpl)
        }
      }
    }
  }
}
