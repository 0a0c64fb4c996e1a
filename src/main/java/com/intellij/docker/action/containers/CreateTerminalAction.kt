/*
 * Opens a new interactive shell tab for a running container. The tab is numbered one past the
 * highest number already shown in this action's terminal tabs. It is added to the runtime's tab
 * manager and then selected. The tab builds its own pipe by running a shell command inside the
 * container.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.openapi.actionSystem.AnActionEvent
import java.util.concurrent.CompletableFuture
import java.util.function.Supplier

class CreateTerminalAction : ContainerActionBase() {
  override fun isEnabled(e: AnActionEvent, runtime: DockerApplicationRuntime) = runtime.isRunning()

  override fun doPerformAction(e: AnActionEvent, runtime: DockerApplicationRuntime) {
    val manager = runtime.tabManager
    val tabIndex = calculateTabIndex(manager)
    val contentTitle = DockerBundle.messagePointer("CreateTerminalAction.tab.title", tabIndex)
    val tab = CreateTerminalTab(manager, runtime, contentTitle)
    manager.addTab(tab)
    // The tab must be added before its content can be selected.
    manager.selectContent(tab.content)
  }

  /**
   * Reads the first "(n)" from each existing terminal tab title. For example, titles containing
   * (1) and (3) give 3 + 1 = 4. With no terminal tabs, or no parsable numbers, the result is 1.
   */
  private fun calculateTabIndex(manager: DockerTabManager): Int =
    manager.getTabs()
      .filterIsInstance<CreateTerminalTab>()
      .mapNotNull { tab ->
        Regex("\\((\\d+)\\)")
          .find(tab.title.get())
          ?.groups
          ?.get(1)
          ?.value
          ?.toIntOrNull()
      }
      .maxOrNull()
      ?.plus(1)
    ?: 1

  private class CreateTerminalTab(manager: DockerTabManager, runtime: DockerApplicationRuntime, title: Supplier<String>) :
    DockerLoggingHandlerTab.Piped.SelfSufficient<DockerTerminalPipe>(
      manager,
      runtime,
      title
    ) {
    /**
     * The tab does not take focus when its pipe changes.
     */
    override val makeFocusOnPipeChanged: Boolean
      get() = false

    /**
     * Starts /bin/bash if it exists, otherwise /bin/sh. The "|| exit 0" keeps a failing bash from
     * falling through to a second sh session.
     */
    override fun producePipe(): CompletableFuture<DockerTerminalPipe> =
      (runtime as DockerApplicationRuntime).exec("/bin/sh -c \"[ -e /bin/bash ] && (/bin/bash || exit 0) || /bin/sh\"")
  }
}
