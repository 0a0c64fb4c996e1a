package com.intellij.docker.before

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.util.Key
import java.util.concurrent.CompletableFuture

/**
 * Marks a run whose Docker deployment goes before it: the deployment completes the run's promise with the deployed runtime.
 */
object DockerBeforeRunEnabler {
  private val DEPLOYMENT_PROMISE = Key.create<CompletableFuture<DockerRuntime>>("DockerBeforeRunEnabler.deploymentPromise")

  /**
   * Marks the run and gives the promise its deployment completes.
   */
  @JvmStatic
  fun enable(environment: ExecutionEnvironment): CompletableFuture<DockerRuntime> =
    CompletableFuture<DockerRuntime>().also { environment.putUserData(DEPLOYMENT_PROMISE, it) }

  @JvmStatic
  fun getDeploymentPromise(environment: ExecutionEnvironment): CompletableFuture<DockerRuntime>? = environment.getUserData(DEPLOYMENT_PROMISE)

  @JvmStatic
  fun isDockerBeforeRun(environment: ExecutionEnvironment): Boolean = getDeploymentPromise(environment) != null
}
