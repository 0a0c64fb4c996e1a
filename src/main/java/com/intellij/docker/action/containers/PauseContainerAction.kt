/*
 * Pauses each selected container; the action shows only when every selected container is running.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.openapi.actionSystem.AnActionEvent

class PauseContainerAction : MultiContainerActionBase() {
  override fun isVisible(runtime: DockerApplicationRuntime): Boolean = runtime.isRunning()

  override fun action(applicationRuntime: DockerApplicationRuntime, e: AnActionEvent) {
    applicationRuntime.pauseContainer()
  }
}
