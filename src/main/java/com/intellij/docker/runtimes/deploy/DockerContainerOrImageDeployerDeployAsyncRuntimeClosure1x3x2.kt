/*
 * Function object whose invoke re-runs deployAsync on the saved deployer, reusing the callback,
 * display name and BuildKit setting captured at construction.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.runtimes.DockerPhysicalRuntime

internal class DockerContainerOrImageDeployerDeployAsyncRuntimeClosure1x3x2(
  private val deployer: DockerContainerOrImageDeployer,
  private val callback: DockerDeployerCallback<in DockerPhysicalRuntime<*>>,
  private val displayName: String,
  private val enableBuildKit: Boolean,
) : () -> Unit {
  override fun invoke() {
    deployer.deployAsync(callback, displayName, enableBuildKit)
  }
}
