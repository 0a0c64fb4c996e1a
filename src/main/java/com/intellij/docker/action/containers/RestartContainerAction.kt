/*
 * Restarts the selected container; the action shows only for a runtime that is running or paused.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.openapi.actionSystem.AnActionEvent

class RestartContainerAction : MultiContainerActionBase() {
  override fun isVisible(runtime: DockerApplicationRuntime): Boolean {
    return runtime.isRunning() || runtime.isPaused()
  }

  override fun action(applicationRuntime: DockerApplicationRuntime, e: AnActionEvent) {
    applicationRuntime.restartContainer()
  }
}
