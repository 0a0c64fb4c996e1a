/*
 * Represents a failed deployment as a deployed runtime. Its name comes from the deploying runtime,
 * its status is fixed when the object is created, and redeploy runs the callback passed in.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerStatus
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.runtime.deployment.DeploymentTask

@Suppress("UnstableApiUsage")
class DockerFailedRuntime(dockerRuntimeContext: DockerRuntimeContext,
                          override val deployingRuntime: DockerDeployingRuntime,
                          override val task: DeploymentTask<DockerDeploymentConfiguration>,
                          val reason: Throwable,
                          private val redeploy: () -> Unit) : DockerRuntimeBase(dockerRuntimeContext, task.project), DockerDeployedRuntime {

  override val presentableName: String
    get() = deployingRuntime.presentableName

  /**
   * The status text is the throwable's message, or its toString when the message is null.
   */
  private val myStatus = DockerStatus.create(AllIcons.RunConfigurations.TestIgnored) { reason.message ?: reason.toString() }

  override val detailsProvider: DockerRuntimeDetailsProvider = DockerRuntimeDetailsProvider.NO_DETAILS

  init {
    // Makes the deploying runtime a child disposable, so disposing this runtime also disposes it.
    Disposer.register(this, deployingRuntime)
  }

  override fun doGetStatus(): DockerStatus {
    return myStatus
  }

  override fun redeploy() {
    redeploy.invoke()
  }

  fun delete() {
    context.runtimesManager.removeFailedRuntime(this)
  }
}
