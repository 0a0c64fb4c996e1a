/*
 * Shows a compose project in a dashboard tab: a header with the project's status, how many
 * services are running, and start, restart, stop and down buttons, placed above one console that
 * merges the logs of all the project's containers. A message-bus listener sets a volatile flag
 * when a Docker container event belongs to one of this project's containers. refreshTab clears
 * that flag and rebuilds the console from fresh log streams, then refreshes the header if it
 * exists and finally calls the base refresh. The header wrapper is built lazily on the first
 * createComponent call and is disposed together with the tab.
 */
package com.intellij.docker.view.details.compose

import com.intellij.docker.action.compose.ComposeAllDownAction
import com.intellij.docker.action.compose.ComposeAllStopAction
import com.intellij.docker.action.compose.ComposeRestartServicesAction
import com.intellij.docker.action.compose.ComposeStartAllServicesAction
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.runtimes.isAnyContainerRunning
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerComponentWithHeader
import com.intellij.docker.view.details.DockerConsoleHolder
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.Disposer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.messages.MessageBusConnection
import javax.swing.JComponent

internal class DockerComposeProjectDashboardTab(tabManager: DockerTabManager,
                                                runtime: ComposeApplicationRuntime) : DockerLoggingHandlerTab<ComposeApplicationRuntime>(tabManager, runtime, DockerAbstractDashboardTab.TITLE, false) {
  /**
   * Connecting with this tab as parent ends the subscription when the tab is disposed.
   */
  private val myBusConnection: MessageBusConnection = runtime.project.messageBus.connect(this)

  /**
   * Set when a container of this compose project changes; the next refresh then reattaches the logs.
   */
  @Volatile
  private var myShouldUpdate = true
  /**
   * Lazy, so the header is only built when createComponent asks for it; refreshTab checks
   * isInitialized so that a refresh does not build it.
   */
  private val myComponentWithHeader = lazy {
    val component = super.createComponent()
    object : DockerComponentWithHeader(component) {
      // Inside the anonymous object, this is the wrapper, so with(...) brings the tab back into
      // scope to call its Scaffold extension.
      override fun createHeader(scaffold: Scaffold): Scaffold.SimpleSegment = with(this@DockerComposeProjectDashboardTab) { scaffold.createHeader() }
    }.also {
      Disposer.register(this, it)
    }
  }

  init {
    // An event counts only if it comes from the same runtimes manager (checked by identity), is a
    // container event, and its id matches a container already known to this project's services.
    myBusConnection.subscribe(DockerServerRuntime.EVENTS_TOPIC,
                              DockerServerRuntime.DockerServerListener { serverRuntime, event ->
                                if (serverRuntime.runtimesManager === runtime.context.runtimesManager
                                    && event is DockerEvent.Container
                                    && runtime.serviceRuntimes.asSequence().flatMap { it.containers }.map { it.id }.contains(
                                    event.elementId)){
                                  myShouldUpdate = true
                                }
                              })
  }

  @Override
  override fun createComponent(): JComponent {
    return myComponentWithHeader.value.component
  }

  @Override
  override fun refreshTab(selected: Boolean) {
    val containers = runtime.serviceRuntimes.flatMap { it.containers }
    // The flag starts true so the first refresh attaches logs; with no containers it stays set, so
    // a later refresh tries again.
    if (myShouldUpdate && containers.isNotEmpty()) {
      myShouldUpdate = false
      // The budget of 20000 lines is split across containers and kept between 500 and 5000. For
      // example, 2 containers give 10000, capped to 5000; 10 give 2000; 50 give 400, raised to
      // 500.
      val tail = maxOf(20000 / containers.size, 500).coerceAtMost(5000)
      // All log requests start before the console exists; each container's lines are printed as
      // its promise completes, so the order of containers follows completion, not list order.
      val pipes = containers.map { it to it.showLog(false, tail) }
      val consoleHolder = DockerConsoleHolder.Default(title.get(), project)
      consoleHolder.addFilter(DockerComposeProjectDashboardTabRefreshTabHandlerFilterClosure1x1(this))
      pipes.forEach { (container, promise) ->
        promise.thenAccept(DockerComposeProjectDashboardTabRefreshTabHandlerClosure1x1x1(consoleHolder, container))
      }
      attachLoggingHandler(consoleHolder)
    }
    if (myComponentWithHeader.isInitialized()) {
      myComponentWithHeader.value.refresh()
    }
    super.refreshTab(selected)
  }

  private fun Scaffold.createHeader(): Scaffold.SimpleSegment {
    return segment {
      textFragment {
        icon = runtime.status.icon
        append(runtime.presentableName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
      }
      textFragment {
        val serviceRuntimes = runtime.serviceRuntimes
        // A service counts as running when any of its containers runs.
        val runningServicesCount = serviceRuntimes.count { isAnyContainerRunning(it) }
        append(DockerBundle.message("Docker.running.state", runningServicesCount, serviceRuntimes.size),
               SimpleTextAttributes.REGULAR_ATTRIBUTES)
      }
      // With each button goes a condition on the runtime. Start needs some service not running,
      // restart and stop need one running, and down needs some service that still has containers.
      button(AllIcons.Actions.RunAll,
             DockerBundle.message("action.Docker.RemoteServers.StartAllComposeApp.text"),
             ComposeStartAllServicesAction()) { runtime.isValidRuntime() && !runtime.isAllServicesRunning() }
      button(AllIcons.Actions.Restart,
             DockerBundle.message("action.Docker.RemoteServers.RestartComposeApp.text"),
             ComposeRestartServicesAction()) { runtime.isValidRuntime() && runtime.isAnyServiceRunning() }
      button(AllIcons.Actions.Suspend,
             DockerBundle.message("action.Docker.RemoteServers.StopComposeApp.text"),
             ComposeAllStopAction()) { runtime.isValidRuntime() && runtime.isAnyServiceRunning() }
      button(AllIcons.Nodes.Undeploy,
             DockerBundle.message("action.Docker.RemoteServers.DownComposeApp.text"),
             ComposeAllDownAction()) { runtime.isValidRuntime() && !runtime.isAllServicesWithoutContainers() }
    }
  }

}
