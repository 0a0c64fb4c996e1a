package com.intellij.docker.runtimes

import com.intellij.docker.DockerStatus
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.view.details.DockerBuildLogTab
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.openapi.project.Project
import com.intellij.ui.AnimatedIcon

/**
 * Runtime shown while a deployment runs, backed by a TTY terminal pipe. Its details show a single
 * terminal tab wired to that pipe, and its status is a spinner with no text. Disposing it calls
 * stopDeploy before the base disposal.
 */
public abstract class DockerDeployingRuntime(public val pipe: DockerTerminalPipe.WithTty, project: Project) :
  DockerRuntime(project) {

  /**
   * Each call builds a new tab and attaches the same pipe to it.
   */
  final override val detailsProvider: DockerRuntimeDetailsProvider = DockerRuntimeDetailsProvider { tabManager ->
    val piped = createTerminalTab(tabManager)
    piped.attachPipe(pipe)
    listOf(piped)
  }

  /**
   * Open so that subclasses can supply another piped tab; the default is a build log tab.
   */
  internal open fun createTerminalTab(tabManager: DockerTabManager): DockerLoggingHandlerTab.Piped<DockerRuntime> {
    return DockerBuildLogTab(tabManager, this@DockerDeployingRuntime)
  }

  override val status = DockerStatus.create(AnimatedIcon.Default.INSTANCE) { "" }

  public override fun dispose() {
    // Called first, so the deploy is ended before the base runtime tears itself down.
    stopDeploy()
    super.dispose();
  }

  public abstract fun stopDeploy()

  public open fun isAttachToContainerNeeded(): Boolean = false
}
