/*
 * Readiness check for compose deployments: it returns true only when every service has all of its
 * containers running, and an empty list gives true.
 */
package com.intellij.docker.before

import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.isAllContainerRunning

class DockerBeforeRunRunnerCompanionWaitForExitCodeClosure3(
  private val composeServices: List<ComposeServiceRuntime>
) : () -> Boolean {
  override fun invoke(): Boolean {
    return composeServices.all { it.isAllContainerRunning() }
  }
}
