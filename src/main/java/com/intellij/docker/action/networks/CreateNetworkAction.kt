/*
 * Creates a Docker network from the service view. The action is shown only when the selected node
 * is a networks group. It opens a fragmented dialog over a mutable options object, builds a
 * create-network command from the options the dialog returns, and runs that command as a
 * cancellable background task. Swarm status and existing network names are loaded lazily, each
 * under a modal progress dialog, and only if the dialog setup reads them.
 */
package com.intellij.docker.action.networks

import com.github.dockerjava.api.command.CreateNetworkCmd
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.text.nullize

class CreateNetworkAction : DumbAwareAction() {
  companion object {
    @NlsSafe
    private const val DRIVER_BRIDGE: String = "bridge"

    @NlsSafe
    private const val DRIVER_OVERLAY: String = "overlay"

    @NlsSafe
    private const val COMMAND: String = "docker network create"

    /**
     * Uses a safe cast, so the result is null whenever the service view target is not a networks
     * group.
     */
    private fun getNetworksGroup(e: AnActionEvent): DockerGroupRuntime.NetworksGroup? {
      return ServiceViewActionUtils.getTarget(e, DockerGroupRuntime.NetworksGroup::class.java) as? DockerGroupRuntime.NetworksGroup
    }
  }

  override fun update(e: AnActionEvent) {
    val group: DockerGroupRuntime.NetworksGroup? = getNetworksGroup(e)
    // Hides the action rather than disabling it when no networks group is selected.
    e.presentation.setVisible(group != null)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    // If any link from group to context to agent to client is null, the action ends without a
    // message.
    val group = getNetworksGroup(e) ?: return
    val context = group.context ?: return
    val agent = context.agent ?: return
    val client = agent.dockerClient ?: return

    // True when listing swarm nodes succeeds. runCatching turns any failure, including a daemon
    // that is not a swarm manager, into false. NONE thread safety suits values read on a single
    // thread.
    val isInSwarmMode: Lazy<Boolean> = lazy(LazyThreadSafetyMode.NONE) {
      ProgressManager.getInstance().runProcessWithProgressSynchronously<Boolean, Exception>(
        { runCatching { client.listSwarmNodesCmd().exec() }.isSuccess },
        DockerBundle.message("CreateNetworkAction.dialog.title"), true, e.project)
    }

    // Unlike the swarm check, this lambda does not catch errors, so a failed listing surfaces
    // where the value is first read.
    val networkList: Lazy<List<String>> = lazy(LazyThreadSafetyMode.NONE) {
      ProgressManager.getInstance().runProcessWithProgressSynchronously<List<String>, Exception>(
        { client.listNetworksCmd().exec().map { it.name } },
        DockerBundle.message("CreateNetworkAction.dialog.title"), true, e.project)
    }

    val options: CreateNetworkAction.CreateNetworkOptions = CreateNetworkOptions()
    val project = e.project
    val title: String = DockerBundle.message("CreateNetworkAction.dialog.title")
    val popupTitle: @NlsContexts.PopupTitle String? = DockerBundle.message("CreateNetworkAction.dialog.popup.title")
    // showAndGet returns null on cancel, which ends the action before any command is built.
    val result: CreateNetworkOptions = FragmentedDialog.Default(
      project = project,
      title = title,
      settings = options,
      popupTitle = popupTitle,
      helpId = "org.jetbrains.docker.engine/reference/commandline/network_create/",
      setup = CreateNetworkActionActionPerformedResultClosure(networkList, isInSwarmMode),
    ).showAndGet() ?: return

    val cmd: CreateNetworkCmd = client.createNetworkCmd()
    // Assumes the dialog produced a name. A null name throws here.
    cmd.withName(result.name!!)
    // nullize(true) treats a blank driver as absent. For example, "  " becomes null, so withDriver
    // is skipped and Docker picks its default driver.
    if (result.driver.nullize(true) != null) {
      cmd.withDriver(result.driver)
    }
    // Flags are set only when true, so false leaves the daemon's default in place.
    if (result.attachable) {
      cmd.withAttachable(true)
    }
    if (result.internal) {
      cmd.withInternal(true)
    }
    val progressTitle = DockerBundle.message("CreateNetworkAction.dialog.title")
    // The command is fully built on the calling thread, and only exec runs in the background task.
    ProgressManager.getInstance().run(object : Task.Backgroundable(e.project, progressTitle, true) {
      override fun run(indicator: ProgressIndicator) {
        cmd.exec()
      }
    })
  }

  /**
   * The properties are mutable vars so the dialog's apply callbacks can write user input directly
   * into this object.
   */
  internal data class CreateNetworkOptions(
    var name: String? = null,
    var attachable: Boolean = false,
    var internal: Boolean = false,
    var driver: String? = null,
  )
}
