/*
 * Represents a Docker Compose deployment while it is in progress. It takes its name from the
 * deployer's task, shows its output in a compose console tab, and stops by cancelling the
 * deployer's current CLI process. The logging pipe and project go to the base class, and the
 * deployer is kept for naming and cancellation.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.DockerDeployingRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.ui.utils.getDeploymentName
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.openapi.project.Project

class DockerComposeDeployingRuntime internal constructor(loggingPipe: DockerTerminalPipe.WithTty, private val deployer: DockerComposeDeployer, project: Project) : DockerDeployingRuntime(loggingPipe, project) {

  /**
   * Computed on every read, so it follows the deployer's current task source and configuration.
   */
  override val presentableName: String
    get() = deployer.deployInfo.task.source.getDeploymentName(deployer.deployInfo.task.configuration)

  override fun createTerminalTab(tabManager: DockerTabManager): DockerLoggingHandlerTab.Piped<DockerRuntime> {
    return ComposeApplicationRuntime.createConsoleTab(this, tabManager)
  }

  override fun stopDeploy() {
    // Cancels the process the CLI executor is currently running.
    deployer.cliExecutor.cancelCurrentProcess()
  }
}
