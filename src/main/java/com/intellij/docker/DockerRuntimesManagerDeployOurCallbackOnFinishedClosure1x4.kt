/*
 * Suspend callable for a finished deployment: it passes the stored runtime to the stored deployer
 * callback's onFinished.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.deploy.DockerDeployerCallback

internal class DockerRuntimesManagerDeployOurCallbackOnFinishedClosure1x4(private val callback: DockerDeployerCallback<*>, private val runtime: DockerRuntimeBase) : suspend () -> Unit {
  override suspend fun invoke() {
    // Both casts are needed because a star-projected callback accepts no argument, and the runtime
    // cast throws ClassCastException if the object is not a DockerRuntime.
    @Suppress("UNCHECKED_CAST")
    (callback as DockerDeployerCallback<DockerRuntime>).onFinished(runtime as DockerRuntime)
  }
}
