/*
 * Starts a container that is neither running nor paused, and reports a failed start to the user.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.ui.utils.dockerErrorNotification
import com.intellij.docker.utils.exceptionallyAsyncOnEdt
import com.intellij.openapi.actionSystem.AnActionEvent

class StartContainerAction : MultiContainerActionBase() {
  override fun isVisible(runtime: DockerApplicationRuntime): Boolean {
    // Any DockerTransitionStatus also hides the action, besides the running and paused states.
    return !runtime.isRunning() && !runtime.isPaused() && runtime.status !is DockerTransitionStatus
  }

  override fun action(applicationRuntime: DockerApplicationRuntime, e: AnActionEvent) {
    // The failure handler passed to exceptionallyAsyncOnEdt turns the exception into a Docker
    // error notification for the runtime's project.
    applicationRuntime
      .startContainer()
      .exceptionallyAsyncOnEdt { t -> dockerErrorNotification(t, applicationRuntime.project) }
  }
}
