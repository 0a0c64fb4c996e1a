package com.intellij.docker.action.images

import com.intellij.docker.ui.utils.dockerErrorNotification
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * Shows the transfer's failure as an error notification; runs on the EDT.
 */
internal class DockerTransferImageActionDoPerformActionClosure1x2x1(
  private val throwable: Throwable,
  private val project: Project,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    dockerErrorNotification(throwable, project)
  }
}
