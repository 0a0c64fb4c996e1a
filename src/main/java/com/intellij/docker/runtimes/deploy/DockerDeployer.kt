/*
 * Declares an asynchronous deployment whose callback may accept T or any supertype of T.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.runtimes.DockerRuntimeBase
import org.jetbrains.annotations.ApiStatus

interface DockerDeployer<T: DockerRuntimeBase> {
  @ApiStatus.Experimental
  @ApiStatus.Internal
  fun deployAsync(
    callback: DockerDeployerCallback<in T>,
    displayName: String,
    enableBuildKit: Boolean,
  )
}
