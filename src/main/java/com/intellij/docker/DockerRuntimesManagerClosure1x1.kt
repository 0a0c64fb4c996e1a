/*
 * Re-checks whether each compose service still exists, then refreshes the server's service view
 * with a trace naming the triggering topic.
 */
package com.intellij.docker

import com.intellij.docker.view.DockerMainServiceViewContributor

internal class DockerRuntimesManagerClosure1x1(private val manager: DockerRuntimesManager) : suspend () -> Unit {
  override suspend fun invoke() {
    // Statuses are updated before the refresh so the view reflects them.
    manager.composeServiceRuntimes.forEach { it.updateServiceExistStatus() }
    DockerMainServiceViewContributor.refresh(
      manager.serverRuntime.serviceViewContributor
    ) { "refresh on event from PsiModificationTracker.TOPIC" }
  }
}
