/*
 * Runs an image transfer step as a suspendable function object. It opens a temporary agent
 * connection from the current server's configuration and hands that connection call a second
 * function object, which carries both servers, the project, the image runtime, the full image name
 * and the name and tag. Any throwable from this is logged, and a follow-up object built from the
 * error and the project then runs on the EDT.
 */
package com.intellij.docker.action.images

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds every value the transfer needs, so it can be called wherever a suspend lambda taking a
 * CoroutineScope is expected.
 */
internal class DockerTransferImageActionDoPerformActionClosure(
  private val currentServer: RemoteServer<DockerCloudConfiguration>,
  private val project: Project,
  private val selectedServer: RemoteServer<DockerCloudConfiguration>,
  private val fullImageName: String,
  private val runtime: DockerImageRuntime,
  private val imageName: String,
  private val imageTag: String,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      val configuration = currentServer.configuration
      // Only currentServer's configuration is used to connect; selectedServer is just passed on,
      // and the scope parameter is not used.
      DockerUtils.onTemporaryAgentConnection(configuration,
                                             DockerTransferImageActionDoPerformActionClosure1x1x1(project,
                                                                                                  selectedServer,
                                                                                                  fullImageName,
                                                                                                  currentServer,
                                                                                                  runtime,
                                                                                                  imageName,
                                                                                                  imageTag))
    }
    catch (e: Throwable) {
      // Logs under the DockerTransferImageAction logger rather than this class's own.
      Logger.getInstance(DockerTransferImageAction::class.java).warn(e)

      // The failure is not rethrown; the error goes to the EDT follow-up instead.
      withContext(Dispatchers.EDT, DockerTransferImageActionDoPerformActionClosure1x2x1(e, project))
    }
  }
}
