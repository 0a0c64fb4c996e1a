package com.intellij.docker.view.details.compose

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.view.details.DockerConsoleHolder

/**
 * Prints a log line of [container] to the console, prefixed with the container name.
 */
internal class DockerComposeProjectDashboardTabRefreshTabHandlerClosure1x1x1x1(
  private val consoleHolder: DockerConsoleHolder.Default,
  private val container: DockerApplicationRuntime,
) : (String) -> Unit {
  /**
   * Each line is prefixed with the container's name so lines from several containers in one
   * console can be told apart.
   */
  override fun invoke(text: String) {
    consoleHolder.print("${container.presentableName}: $text")
  }
}
