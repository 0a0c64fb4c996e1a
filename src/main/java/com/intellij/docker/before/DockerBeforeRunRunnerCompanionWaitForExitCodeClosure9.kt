/*
 * Readiness check for a single application runtime: it returns true while the runtime's container
 * status is Up, and the status is read again on each call.
 */
package com.intellij.docker.before

import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.runtimes.DockerApplicationRuntime

class DockerBeforeRunRunnerCompanionWaitForExitCodeClosure9(private val runtime: DockerApplicationRuntime) : () -> Boolean {
  override fun invoke(): Boolean {
    return runtime.status is DockerContainerStatus.Up
  }
}
