/*
 * Shows a container's log in a tab fed by the pipe that runtime.showLog() yields. The tab's
 * component is built once, lazily, wrapped with the container dashboard header and registered for
 * disposal with the tab. Focus on a pipe change is given only while the agent container id stays
 * the same. A refresh touches the header only after the component exists.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerDeployedRuntime
import com.intellij.docker.settings.DockerConsoleSettings
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.view.details.DockerComponentWithHeader
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CompletableFuture
import javax.swing.JComponent

class DockerContainerLogTab(
  tabManager: DockerTabManager,
  runtime: DockerApplicationRuntime,
  preferredPosition: Int? = null
) :
  DockerLoggingHandlerTab.Piped.SelfSufficient<DockerLogPipe>(
    tabManager,
    runtime,
    DockerBundle.messagePointer("ContainerLogTab.title"),
    false,
    preferredPosition
  ) {

  /**
   * Holds the agent container id seen at construction; makeFocusOnPipeChanged updates it when the
   * id changes.
   */
  private var myLastAgentContainerId: String = runtime.agentContainer.containerId
  private val mySettings: DockerConsoleSettings = DockerConsoleSettings.getInstance()

  override fun producePipe(): CompletableFuture<DockerLogPipe> {
    return runtime.showLog()
  }

  @Suppress("LeakingThis")
  private val myComponentWithHeader = lazy {
    val component = super.createComponent()
    object : DockerComponentWithHeader(component) {
      override fun createHeader(scaffold: Scaffold): Scaffold.SimpleSegment {
        return DockerContainerDashboardTab.headerSegment(scaffold, runtime)
      }
    }.apply {
      Disposer.register(this@DockerContainerLogTab, this)
    }
  }

  override val makeFocusOnPipeChanged: Boolean
    get() {
      val deployedRuntime = runtime as? DockerDeployedRuntime
      val deployingRuntime = deployedRuntime?.deployingRuntime
      // A runtime that needs attachment to its container never gets focus here.
      if (deployingRuntime == null || !deployingRuntime.isAttachToContainerNeeded()) {
        // Focus only while the agent container stays the same; remember a new one otherwise
        var res = myLastAgentContainerId == runtime.agentContainer.containerId
        if (!res) {
          myLastAgentContainerId = runtime.agentContainer.containerId
        }
        return res
      }
      return false
    }

  override fun createComponent(): JComponent {
    return myComponentWithHeader.value.component
  }

  override fun onRefresh(selected: Boolean) {
    // Checking isInitialized keeps a refresh from building the component.
    if (myComponentWithHeader.isInitialized()) {
      myComponentWithHeader.value.refresh()
    }
  }
}
