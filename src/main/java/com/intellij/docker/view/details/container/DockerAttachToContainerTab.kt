/*
 * Logging tab whose pipe is a terminal pipe obtained by attaching to the container runtime; the
 * base constructor receives the tab name, a preferred position and two true flags.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.docker.view.details.DockerTabManager
import java.util.concurrent.CompletableFuture

class DockerAttachToContainerTab(
  manager: DockerTabManager,
  runtime: DockerApplicationRuntime,
  preferredPosition: Int,
) : DockerLoggingHandlerTab.Piped.SelfSufficient<DockerTerminalPipe>(
  manager, runtime, DockerBundle.messagePointer("AttachedConsoleTab.name")!!, true, preferredPosition, true
) {
  override val makeFocusOnPipeChanged: Boolean = false

  /**
   * The terminal pipe arrives through the future returned by runtime.attach().
   */
  override fun producePipe(): CompletableFuture<DockerTerminalPipe> = runtime.attach()
}
