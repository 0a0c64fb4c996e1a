/*
 * Receives deployment progress; onStarted and onError default to no-ops, so as a fun interface a
 * lambda only supplies onFinished.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.runtimes.DockerDeployingRuntime
import com.intellij.docker.runtimes.DockerFailedRuntime
import com.intellij.docker.runtimes.DockerRuntime
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
fun interface DockerDeployerCallback<T : DockerRuntime> {
  fun onStarted(runtime: DockerDeployingRuntime) {}
  fun onError(failedRuntime: DockerFailedRuntime) {}
  fun onFinished(runtime: T)
}
