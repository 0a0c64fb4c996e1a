/*
 * Copies an image from its current Docker server to another server the user picks. The runtime's
 * first presentable name is split into a repository part and an optional tag. The user chooses
 * from every known server except the current one. After a choice, the transfer runs as a coroutine
 * on the runtime's context, and any failure becomes an error notification.
 */
package com.intellij.docker.action.images

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.launch
import com.intellij.docker.ui.utils.showSelectDockerServerDialog
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.util.text.nullize

/**
 * Action behind the "Transfer Image" context menu item: copies the selected image
 * to another Docker server chosen by the user.
 */
internal class DockerTransferImageAction : ImageActionBase() {
  override fun doPerformAction(e: AnActionEvent, runtime: DockerImageRuntime) {
    val project = e.project ?: return
    // The presentable name can hold several comma-separated names, and only the first trimmed one
    // is used; for example "repo/app:1.0, other:latest" gives "repo/app:1.0".
    val fullImageName = runtime.presentableName.split(",").map { it.trim() }.first()
    // A colon counts as the tag separator only after the last slash, so "host:5000/app" gives -1
    // and stays whole, while "host:5000/app:2" splits at its last colon.
    val tagIndex = fullImageName.lastIndexOf(':').takeIf { it > fullImageName.lastIndexOf('/') } ?: -1
    val imageName = if (tagIndex < 0) fullImageName else fullImageName.substring(0, tagIndex)
    // A blank tag becomes null, so "app:" yields name "app" and no tag.
    val imageTag = if (tagIndex < 0) null else fullImageName.substring(tagIndex + 1).nullize(true)
    val currentServer = runtime.context.server
    // The current server is excluded so an image cannot be sent to the server it already lives on.
    val list = DockerUtils.getDockerServers().filter { it != currentServer }
    val title = DockerBundle.message("action.Docker.RemoteServers.TransferImage.text")
    val command = DockerBundle.message("DockerTransferImageAction.command")
    val ok = DockerBundle.message("DockerTransferImageAction.ok.text")
    val selectedServer: RemoteServer<DockerCloudConfiguration>? = showSelectDockerServerDialog(project, list, title, command, ok)
    // Null means the dialog was dismissed, so nothing is launched.
    if (selectedServer != null) {
      runtime.context.launch {
        try {
          runtime.context.agent.transferImage(project, selectedServer, fullImageName, currentServer, runtime, imageName, imageTag)
        }
        catch (t: Throwable) {
          // The failure is reported from inside the coroutine, so it is not thrown back to the
          // action caller.
          notifyDockerError(t, project)
        }
      }
    }
  }
}
