/*
 * Shared contract of the deployed container and image runtimes: the deploying runtime, the
 * deployment task and redeploy.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.remoteServer.runtime.deployment.DeploymentTask

public interface DockerDeployedRuntime {
  public val deployingRuntime: DockerDeployingRuntime
  public val task: DeploymentTask<DockerDeploymentConfiguration>
  public fun redeploy()
}
