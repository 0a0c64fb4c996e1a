/*
 * Builds the dashboard tab for one Docker container: a header segment with the container's name,
 * short id, image and compose project links and lifecycle buttons, then a scrollable segment built
 * by a separate closure. refreshTab reloads three list models (environment variables, port
 * bindings and volume bindings) from the container's inspection data, unless applyConfig has
 * raised its in-update flag. applyConfig raises that flag, asks the runtime to update the
 * container, and clears the flag again on success or failure. On failure it also logs the error
 * and shows a notification from the EDT.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.action.containers.CreateTerminalAction
import com.intellij.docker.action.containers.RestartContainerAction
import com.intellij.docker.action.containers.StartContainerAction
import com.intellij.docker.action.containers.StopContainerAction
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.dockerErrorNotification
import com.intellij.docker.ui.utils.select
import com.intellij.docker.utils.DockerUtils
import com.intellij.docker.utils.exceptionallyAsyncOnEdt
import com.intellij.docker.utils.getDockerRunConfigs
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.docker.view.details.shortenDockerId
import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.SimpleTextAttributes
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

@Suppress("DialogTitleCapitalization", "SameParameterValue")
internal class DockerContainerDashboardTab(
  tabManager: DockerTabManager,
  runtime: DockerApplicationRuntime,
  preferredPosition: Int? = null,
) : DockerAbstractDashboardTab<DockerApplicationRuntime>(tabManager, runtime, preferredPosition) {
  /**
   * Each refreshTab that is not skipped clears all three models and re-adds every entry from the
   * container inspection.
   */
  internal val myEnvironmentsModel: DefaultListModel<DockerEnvVar> = DefaultListModel()
  internal val myPortsModel: DefaultListModel<DockerPortBinding> = DefaultListModel()
  internal val myVolumesModel: DefaultListModel<DockerVolumeBinding> = DefaultListModel()

  /** Set while a config change is being applied to the container */
  @Volatile
  private var myContainerIsInUpdate: Boolean = false

  /**
   * The header segment comes first, then the scrollable segment, whose closure is handed this tab
   * instance.
   */
  override fun createScaffold(): Scaffold = Scaffold {
    headerSegment(this, runtime)
    scrollableSegment(DockerContainerDashboardTabCreateScaffoldClosure1x1(this@DockerContainerDashboardTab))
  }

  override fun refreshTab(selected: Boolean) {
    // Turn off refresh if container is in update
    if (!myContainerIsInUpdate) {
      myEnvironmentsModel.clear()
      myPortsModel.clear()
      myVolumesModel.clear()
      // When the inspection data, or any of its three collections, is null, the matching list
      // stays empty after the clear.
      val containerInspection = runtime.agentContainer.containerAdditionalData
      myEnvironmentsModel.addAll(containerInspection?.envVars?.toList() ?: listOf())
      myPortsModel.addAll(containerInspection?.portBindings?.toList() ?: listOf())
      myVolumesModel.addAll(containerInspection?.volumeBindings?.toList() ?: listOf())
    }
    super.refreshTab(selected)
  }

  // Applies func to the deployment configuration of the run configuration that created this container
  private inline fun modifyRunConfig(func: (DockerDeploymentConfiguration) -> Unit) {
    // Returns without calling func if the container has no source label or no run configuration
    // has that name; with duplicate names, the first match is used.
    val runConfigLabel = runtime.agentContainer.containerLabels["com.intellij.docker.source.run.configuration"] ?: return
    val runConfig = getDockerRunConfigs(project).find { it.config.name == runConfigLabel } ?: return
    func(runConfig.deploymentConfiguration)
  }

  /**
   * The flag is set before updateContainer is called, so a refresh that arrives during the update
   * leaves the models as they are.
   */
  internal fun applyConfig(config: DockerAgentContainerConfig) : CompletableFuture<Unit> {
    myContainerIsInUpdate = true
    return runtime
      .updateContainer(config)
      .thenApply {
        myContainerIsInUpdate = false
      }
      .exceptionallyAsyncOnEdt {
        myContainerIsInUpdate = false
        logger<DockerContainerDashboardTab>().warn(it)
        // Uses the wrapped cause when the throwable has one, otherwise the throwable itself.
        val msg = it.cause ?: it
        dockerErrorNotification(msg, runtime.project)
      }
  }

  companion object {
    fun headerSegment(scaffold: Scaffold, runtime: DockerApplicationRuntime): Scaffold.SimpleSegment =
      scaffold.segment {
        textFragment {
          icon = runtime.status.icon
          // A leading slash is dropped from the name, so "/web" is shown as "web"; a null name is
          // shown as "<unknown>".
          append(runtime.containerName?.removePrefix("/") ?: "<unknown>", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
          // Only the shortened id is shown, in gray; the full id goes into the tooltip.
          append(" ${runtime.id.shortenDockerId()}", SimpleTextAttributes.GRAYED_ATTRIBUTES)
          toolTipText = runtime.id
        }
        // Image of the container
        val imageRuntime = DockerUtils.getImage(runtime)
        // The image fragment is added only when an image is found for this container; clicking its
        // name selects that image.
        if (imageRuntime != null) {
          textFragment {
            icon = DockerIcons.SingleImage
            append(imageRuntime.presentableName, SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) { imageRuntime.select() }
            toolTipText = runtime.imageId
          }
        }
        // Show compose project if it is in a project. Else hide it
        runtime.composeData?.project?.let { projectLabel ->
          runtime.context.runtimesManager.findComposeProject(projectLabel)?.let { composeProject ->
            textFragment {
              // This fragment exists only when the container has a compose project label and the
              // runtimes manager finds that project; clicking it selects the project.
              icon = composeProject.status.icon
              append(composeProject.presentableName, SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) { composeProject.select() }
            }
          }
        }
        // Start is visible only when the container is neither running nor in a transition status;
        // restart, stop and terminal are visible only while it runs.
        button(
          AllIcons.Actions.Execute,
          DockerBundle.message("DockerContainerDashboardTab.button.start"),
          StartContainerAction(),
          isVisible = { !runtime.isRunning() && runtime.status !is DockerTransitionStatus }
        )
        button(
          AllIcons.Actions.Restart,
          DockerBundle.message("DockerContainerDashboardTab.button.restart"),
          RestartContainerAction(),
          isVisible = { runtime.isRunning() }
        )
        button(
          AllIcons.Actions.Suspend,
          DockerBundle.message("DockerContainerDashboardTab.button.stop"),
          StopContainerAction(),
          isVisible = { runtime.isRunning() }
        )
        button(
          AllIcons.Nodes.Console,
          DockerBundle.message("DockerContainerDashboardTab.button.terminal"),
          CreateTerminalAction(),
          isVisible = { runtime.isRunning() }
        )
        // These action ids are added to the header as additional actions.
        additionalAction("Docker.RemoteServers.ShowContainerFiles")
        additionalAction("Docker.RemoteServers.InspectContainerOrImage")
        additionalAction("Docker.RemoteServers.CopyContainerImageId")
        additionalAction("Docker.RemoteServers.CopyContainerId")
      }

  }
}
