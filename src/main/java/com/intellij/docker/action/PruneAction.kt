/*
 * Offers a Docker prune command in the Services view, either for a whole connected server or for
 * one of its container, image, network or volume groups. actionPerformed maps the target node to
 * its Docker client and an optional PruneType. The runPruneCommand extension then asks a yes/no
 * question whose message matches that type. Once the user confirms, the prune calls run in a
 * cancellable background task, and a null type means every PruneType value is pruned in turn.
 */
package com.intellij.docker.action

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.model.PruneType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder

class PruneAction : DumbAwareAction() {

  override fun update(e: AnActionEvent) {
    val serverNode = ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java)

    // A server node makes the action visible only with a project and a live connection. In every
    // other case, including a disconnected server, visibility depends only on whether the target
    // is one of the four prunable groups.
    if (e.project != null && serverNode != null && serverNode.isConnected) {
      e.getPresentation().isVisible = true
    }
    else {
      val groupNode = ServiceViewActionUtils.getTarget(e, DockerGroupRuntime::class.java)

      e.getPresentation().setVisible(
        groupNode is DockerGroupRuntime.ContainersGroup ||
        groupNode is DockerGroupRuntime.ImagesGroup ||
        groupNode is DockerGroupRuntime.NetworksGroup ||
        groupNode is DockerGroupRuntime.VolumesGroup
      )
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val serverNode = ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java)
    // A server target takes precedence over a group and passes a null type, so all resource types
    // are pruned.
    if (e.project != null && serverNode != null) {
      val dockerClient = serverNode.agent.dockerClient
      dockerClient.runPruneCommand(null, e.project)
      return
    }
    // A group target other than the four checked below does nothing and shows no prompt.
    val groupNode = ServiceViewActionUtils.getTarget(e, DockerGroupRuntime::class.java) ?: return
    val dockerClient = groupNode.context.agent.dockerClient
    if (groupNode is DockerGroupRuntime.ContainersGroup) {
      dockerClient.runPruneCommand(PruneType.CONTAINERS, e.project)
    }
    else if (groupNode is DockerGroupRuntime.NetworksGroup) {
      dockerClient.runPruneCommand(PruneType.NETWORKS, e.project)
    }
    else if (groupNode is DockerGroupRuntime.VolumesGroup) {
      dockerClient.runPruneCommand(PruneType.VOLUMES, e.project)
    }
    else if (groupNode is DockerGroupRuntime.ImagesGroup) {
      dockerClient.runPruneCommand(PruneType.IMAGES, e.project)
    }
  }


  companion object {
    private fun DockerClient.runPruneCommand(type: PruneType?, project: Project?) {
      // A null type selects the prune-everything message. Any PruneType constant not listed here
      // throws before a dialog is shown or a task is started.
      val message = when(type) {
        null -> DockerBundle.message("PruneAction.dialog.all.message")
        PruneType.CONTAINERS -> DockerBundle.message("PruneAction.dialog.containers.message")
        PruneType.NETWORKS -> DockerBundle.message("PruneAction.dialog.networks.message")
        PruneType.VOLUMES -> DockerBundle.message("PruneAction.dialog.volumes.message")
        PruneType.IMAGES -> DockerBundle.message("PruneAction.dialog.images.message")
        else -> throw IllegalArgumentException("Unknown prune type")
      }
      val dialogResult = MessageDialogBuilder.yesNo(
        DockerBundle.message("action.Docker.RemoteServers.Prune.text"),
        message
      ).ask(project)
      // If the user declines, nothing is pruned and no task is started.
      if (!dialogResult) return
      // The third argument marks the background task as cancellable.
      ProgressManager.getInstance().run(object : Task.Backgroundable(
        project,
        DockerBundle.message("action.Docker.RemoteServers.Prune.text"),
        true) {
        override fun run(indicator: ProgressIndicator) {
          if (type != null) {
            pruneCmd(type).exec()
            return
          }
          // Each exec runs synchronously on the background thread, one type after another in enum
          // order. An exception from one prune ends the loop, so the remaining types are not
          // pruned.
          for (type in PruneType.values()) {
            this@runPruneCommand.pruneCmd(type).exec()
          }
        }
      })
    }
  }
}
