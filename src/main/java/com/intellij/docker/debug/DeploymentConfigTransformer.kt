package com.intellij.docker.debug

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import java.io.File

/**
 * An application service a debugger plug-in provides to change what a Docker deployment runs (for example, to open a debug port).
 */
interface DeploymentConfigTransformer {
  fun isApplicable(task: DeploymentTask<DockerDeploymentConfiguration>): Boolean

  fun transformConfig(config: DockerAgentDeploymentConfig, task: DeploymentTask<DockerDeploymentConfiguration>): DockerAgentDeploymentConfig

  fun patchComposeFiles(composeFiles: List<File>, task: DeploymentTask<DockerDeploymentConfiguration>): List<File>
}
