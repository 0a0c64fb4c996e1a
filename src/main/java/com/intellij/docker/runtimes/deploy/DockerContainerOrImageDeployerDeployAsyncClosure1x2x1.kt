/*
 * Function object that, when invoked, calls deployAsync again on the stored deployer with the same
 * callback, display name and BuildKit flag.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.runtimes.DockerPhysicalRuntime

internal class DockerContainerOrImageDeployerDeployAsyncClosure1x2x1(
  private val deployer: DockerContainerOrImageDeployer,
  private val callback: DockerDeployerCallback<in DockerPhysicalRuntime<*>>,
  private val displayName: String,
  private val enableBuildKit: Boolean,
) : () -> Unit {
  override fun invoke() {
    deployer.deployAsync(callback, displayName, enableBuildKit)
  }
}
