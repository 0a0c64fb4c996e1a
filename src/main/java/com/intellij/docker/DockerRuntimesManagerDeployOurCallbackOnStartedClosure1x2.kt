/*
 * Suspend callable that tells the stored deployer callback a deployment has begun, passing it the
 * deploying runtime captured at construction.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerDeployingRuntime
import com.intellij.docker.runtimes.deploy.DockerDeployerCallback

internal class DockerRuntimesManagerDeployOurCallbackOnStartedClosure1x2(private val callback: DockerDeployerCallback<*>, private val runtime: DockerDeployingRuntime) : suspend () -> Unit {
  override suspend fun invoke() {
    callback.onStarted(runtime)
  }
}
