/*
 * Captures the arguments of a compose deployment so the call can be deferred and run later as a
 * plain no-argument function.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.runtimes.ComposeDeploymentRuntime

internal class DockerComposeDeployerDeployAsyncClosure1x3x1(
  private val deployer: DockerComposeDeployer,
  private val callback: DockerDeployerCallback<in ComposeDeploymentRuntime>,
  private val displayName: String,
  private val enableBuildKit: Boolean): () -> Unit {

    override fun invoke() {
      // Each invocation calls deployAsync again with the same callback, display name and BuildKit
      // flag.
      deployer.deployAsync(callback, displayName, enableBuildKit)
    }
}
