package com.intellij.docker.runtimes

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.runtimes.deploy.DockerDeployerCallback
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.remoteServer.runtime.deployment.DeploymentTask

/**
 * Passes the deployment straight to the context's runtimes manager; the default callback does
 * nothing.
 */
fun <T : DockerRuntimeBase> DockerServerRuntime.deploy(task: DeploymentTask<DockerDeploymentConfiguration>,
                                                       callback: DockerDeployerCallback<T> = DockerDeployerCallback {}) {
  context.runtimesManager.deploy(task, callback)
}

/**
 * Adds tabs to the manager in the order the provider returns them.
 */
internal fun DockerRuntimeDetailsProvider.addTabsTo(manager: DockerTabManager) {
  provideTabsForTabManager(manager).forEach(manager::addTab)
}
