/*
 * Suspending action that reports the captured failed runtime to the captured deployer callback
 * through its onError method.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerFailedRuntime
import com.intellij.docker.runtimes.deploy.DockerDeployerCallback

class DockerRuntimesManagerDeployOurCallbackOnErrorClosure1x2(private val callback: DockerDeployerCallback<*>,
                                                              private val failedRuntime: DockerFailedRuntime) : suspend () -> Unit {
  /**
   * The callback sees the failure only when this action is run.
   */
  override suspend fun invoke() {
    callback.onError(failedRuntime)
  }
}
