/*
 * Runs a registry pull as a suspendable operation that a caller invokes like a function. The
 * instance holds every input the pull needs. When invoked, it first prints a bundle message to the
 * terminal pipe as a system line. It then hands all inputs to the pull action's task method inside
 * a background progress scope named by the task name and tied to the project.
 */
package com.intellij.docker.action.registry

import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import java.util.concurrent.CompletableFuture

internal class DockerRegistryPullOperation(
  private val pipe: DockerTerminalPipe.WithTty,
  private val project: Project,
  private val taskName: String,
  private val connection: CompletableFuture<DockerServerRuntime>,
  private val addresses: DockerRegistry.Addresses,
  private val configuration: DockerRegistryConfiguration,
  private val registry: String?,
  private val namespace: String,
  private val repository: DockerRegistry.Repository,
  private val tag: String,
  private val action: DockerRegistryPullAction,
) {

  suspend operator fun invoke() {
    // Printed before the progress scope opens, so this line shows in the terminal ahead of any
    // output the pull task writes to the same pipe.
    pipe.printlnSystem(DockerBundle.message("DockerRegistryServiceViewContributor.login.operation"))
    withBackgroundProgress(project, taskName) {
      // The registry may be null and is passed through unchanged, along with the same pipe, so the
      // task's output lands in the terminal shown to the user.
      action.actionPerformed1Task(connection, addresses, configuration, pipe, registry, namespace, repository, tag)
    }
  }
}
