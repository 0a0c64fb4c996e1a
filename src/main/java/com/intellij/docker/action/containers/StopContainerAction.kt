/*
 * Stops a running or paused container; other states leave the action disabled.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.openapi.actionSystem.AnActionEvent

class StopContainerAction : MultiContainerActionBase() {
  override fun isEnabled(runtime: DockerApplicationRuntime): Boolean {
    return runtime.isRunning() || runtime.isPaused()
  }

  override fun action(applicationRuntime: DockerApplicationRuntime, e: AnActionEvent) {
    // The asynchronous stop is started but its result is not awaited or checked here.
    applicationRuntime.stopContainerAsync()
  }
}
