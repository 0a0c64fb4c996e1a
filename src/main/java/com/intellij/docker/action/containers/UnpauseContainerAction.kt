/*
 * Resumes a paused container; the action is visible only when the runtime reports a paused state.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.openapi.actionSystem.AnActionEvent

class UnpauseContainerAction : MultiContainerActionBase() {
  override fun isVisible(runtime: DockerApplicationRuntime): Boolean = runtime.isPaused()

  override fun action(applicationRuntime: DockerApplicationRuntime, e: AnActionEvent) {
    applicationRuntime.unpauseContainer()
  }
}
