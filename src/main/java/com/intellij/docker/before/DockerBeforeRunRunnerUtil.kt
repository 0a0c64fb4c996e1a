package com.intellij.docker.before

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration

/**
 * The profile as a Docker run configuration (a deploy-to-server configuration on a Docker
 * connection with a Docker deployment), or null for any other profile.
 */
@Suppress("UNCHECKED_CAST")
internal fun asDockerRunConfiguration(profile: RunProfile): DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>? {
  val runConfig = profile as? DeployToServerRunConfiguration<*, *> ?: return null
  return DockerRunConfig.wrapImpl(runConfig) { config, _, _ ->
    config as DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>
  }
}

/**
 * A Docker deployment runs with the Run and Debug executors, as the standard deploy-to-server runner does.
 */
internal fun isDockerCompatibleExecutor(executorId: String): Boolean =
  executorId == DefaultRunExecutor.EXECUTOR_ID || executorId == DefaultDebugExecutor.EXECUTOR_ID
