/*
 * Moves an image between servers by streaming a save from this agent's client into a load on the
 * target server's agent, under a background progress indicator. A success notification follows
 * only if the load succeeds. A failure is thrown from the load result, which skips the
 * notification and passes the error to the caller.
 */
package com.intellij.docker.action.images

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.ui.utils.dockerNotification
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.remoteServer.configuration.RemoteServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.future.await

/**
 * The receiver is the source server's agent, so the dockerClient used here reads from the source,
 * while the target agent comes from the awaited connection.
 */
internal suspend fun DockerAgent.transferImage(project: Project, selectedServer: RemoteServer<DockerCloudConfiguration>, fullImageName: String,
                                               currentServer: RemoteServer<DockerCloudConfiguration>, runtime: DockerImageRuntime,
                                               imageName: String, imageTag: String?) {
  // Suspends until a connection to the chosen server is available, before any progress is shown.
  val selectedServerInstance = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(
    selectedServer).await()
  val title = DockerBundle.message("DockerTransferImageAction.background.task", fullImageName, selectedServer.name)
  withBackgroundProgress(project, title) {
    val agent = selectedServerInstance.agent
    // saved on the current server, loaded on the selected one
    val stream = dockerClient
      .saveImageCmd(runtime.id)
      .withName(imageName)
      .withTag(imageTag)
      .execOnIO()
    // The saved image stream goes straight into the target's load call.
    val loadImageResult = agent.loadImage(stream)
    // Rethrows a failed load, which aborts the function before the success message.
    loadImageResult.getOrThrow()
  }
  val message = DockerBundle.message("DockerTransferImageAction.notification", fullImageName, currentServer.name, selectedServer.name)
  // The notification is switched onto the EDT because this function runs in a background
  // coroutine.
  withContext(Dispatchers.EDT) {
    dockerNotification(message, project = project)
  }
}
