/*
 * Suspending action that asks the manager to refresh its images; it passes no arguments.
 */
package com.intellij.docker

class DockerRuntimesManagerClosure5x5(private val manager: DockerRuntimesManager) : suspend () -> Unit {
  override suspend fun invoke() {
    manager.updateImages()
  }
}
