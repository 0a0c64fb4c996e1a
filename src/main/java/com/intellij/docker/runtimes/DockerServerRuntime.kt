/*
 * Manages the connection lifecycle of one Docker server entry: connecting on demand, polling the
 * server, and tearing everything down on disconnect. A lazily created coroutine scope owns an
 * agent and, once connected, a runtimes manager; after being dropped, each is recreated on next
 * access. connectIfNeeded launches the connection in that scope and completes a future, then
 * starts a polling loop that pings while connected and tries to reconnect otherwise. Status
 * changes go to a volatile field, are pushed to the service view via refresh, and are published to
 * application listeners on EVENTS_TOPIC.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerAgentConnector
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerRuntimesManager
import com.intellij.docker.DockerServerStatus
import com.intellij.docker.DockerStatus
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.ui.utils.expand
import com.intellij.docker.utils.valueIfInitialized
import com.intellij.docker.view.DockerMainServiceViewContributor.Companion.refresh
import com.intellij.docker.view.DockerRuntimeServiceViewContributor
import com.intellij.openapi.application.ApplicationManager.getApplication
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.util.childScope
import com.intellij.util.concurrency.SynchronizedClearableLazy
import com.intellij.util.messages.Topic
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DockerServerRuntime(
  val server: RemoteServer<DockerCloudConfiguration>,
  project: Project
) : DockerRuntime(project), DockerParentRuntime {

  /**
   * disconnect cancels and drops this scope, so the next myScope.value builds a fresh one and a
   * later connect runs in a new scope.
   */
  private val myScope = SynchronizedClearableLazy(DockerServerRuntimeMyScopeClosure)
  /**
   * The agent gets a supervisor child scope, so a failing child job of the agent does not cancel
   * the runtime's own scope.
   */
  @OptIn(DelicateCoroutinesApi::class)
  private val myAgent = SynchronizedClearableLazy { DockerAgent.createInstance(myScope.value.childScope(supervisor = true)) }

  val configuration = server.configuration as DockerCloudConfiguration

  /**
   * Volatile because coroutines in myScope write it while status getters read it from other
   * threads.
   */
  @Volatile
  internal var myStatus: DockerServerStatus = DockerServerStatus.NotConnected
  val agent: DockerAgent get() = myAgent.value

  override val serviceViewContributor: DockerRuntimeServiceViewContributor by lazy {
    DockerServerRuntimeServiceViewContributorClosure2x1(this, project)
  }

  override val status: DockerStatus
    get() = myStatus

  override val detailsProvider: DockerRuntimeDetailsProvider get() = DockerRuntimeDetailsProvider.NO_DETAILS

  override val presentableName: String get() = server.name

  /**
   * Non-null only while a polling loop exists; disconnect cancels and clears it so
   * startPeriodicalCheckJob can create a new loop later.
   */
  private var myPeriodicalCheckJob: Job? = null
  /**
   * Null means not connected; it is set only after a successful connect and cleared by
   * disposeAgentAndManager.
   */
  private var myRuntimesManager : DockerRuntimesManager? = null

  val runtimesManager get() = getManagerOrThrowError()

  internal val context
    get() = getManagerOrThrowError().context

  /**
   * Blocks the caller, cancellably, while the manager's runtimes are read; returns an empty list
   * when there is no manager.
   */
  override fun getChildren(): List<DockerRuntime> = runBlockingCancellable { myRuntimesManager?.getRuntimes() ?: emptyList() }

  override fun dispose() {
    super.dispose()
    disconnect()
  }

  val isConnected: Boolean get() = status is DockerServerStatus.Connected
  val isDisconnected: Boolean get() = status is DockerServerStatus.Disconnected

  /**
   * Polling is cancelled first so it cannot reconnect while the agent and manager are disposed;
   * cancelling the scope also stops any connect still in flight.
   */
  internal fun disconnect() {
    myPeriodicalCheckJob?.cancel()
    myPeriodicalCheckJob = null
    disposeAgentAndManager()
    @Suppress("OPT_IN_USAGE")
    myScope.valueIfInitialized?.cancel()
    myScope.drop()
    fireServerDisconnected(this)
    myStatus = DockerServerStatus.Disconnected
    refresh(serviceViewContributor) { "refresh on server runtime ($presentableName) is disconnected $this" }
  }

  @Synchronized
  internal fun connectIfNeeded(): CompletableFuture<DockerServerRuntime> {
    // Only a finished connect counts here; the manager is set only on success, so a call made
    // while an attempt is pending launches another attempt.
    if (myRuntimesManager != null) {
      return CompletableFuture.completedFuture(this)
    }
    val future = CompletableFuture<DockerServerRuntime>()
    // fire connection
    myScope.value.launch {
      myStatus = DockerServerStatus.Connecting
      refresh(serviceViewContributor, DockerServerRuntimeConnectIfNeededClosure1x1(this@DockerServerRuntime))
      val result = runCatching {
        DockerAgentConnector(configuration, agent).connect()
      }
      // The future completes before polling starts and before onConnected listeners run, so
      // callers may resume ahead of those listeners.
      result.onSuccess {
        val manager = DockerRuntimesManager.createInstance(this@DockerServerRuntime, project, myScope.value)
        myStatus = DockerServerStatus.Connected
        myRuntimesManager = manager
        refresh(serviceViewContributor, DockerServerRuntimeConnectIfNeededClosure1x3x1(this@DockerServerRuntime))
        future.complete(this@DockerServerRuntime)
        startPeriodicalCheckJob()
        fireServerConnected(this@DockerServerRuntime)
        attachEventListenerFor(manager, this@DockerServerRuntime)
      }
      // No polling job is started on failure; the stored error is what getManagerOrThrowError
      // rethrows.
      result.onFailure { error ->
        myStatus = DockerServerStatus.Error(error)
        refresh(serviceViewContributor, DockerServerRuntimeConnectIfNeededClosure1x4x1(this@DockerServerRuntime))
        future.completeExceptionally(error)
      }
    }
    return future
  }

  private fun startPeriodicalCheckJob() {
    if (myPeriodicalCheckJob == null) {
      myPeriodicalCheckJob = myScope.value.launch {
        while (true) {
          // Read on every round, so a changed setting takes effect on the next wait; delay takes
          // milliseconds.
          val delay = AdvancedSettings.getInt("docker.periodical.check.delay").toLong()
          if (delay != 0L) {
            runCatching {
              // ping only while connected; otherwise a reconnect is attempted below
              if (isConnected) {
                execOnIO(context.agent.dockerClient.pingCmd())
              }
            }.onSuccess {
              // When not connected the ping step is skipped and counts as success, so this is the
              // reconnect path after an earlier ping failure.
              if (!isConnected) {
                runCatching {
                  DockerAgentConnector(configuration, agent).connect()
                  val manager = DockerRuntimesManager.createInstance(this@DockerServerRuntime, project, myScope.value)
                  myStatus = DockerServerStatus.Connected
                  myRuntimesManager = manager
                  refresh(serviceViewContributor, DockerServerRuntimeStartPeriodicalCheckJobClosure1x2x1x1(this@DockerServerRuntime))
                  this@DockerServerRuntime.expand()
                  fireServerConnected(this@DockerServerRuntime)
                  attachEventListenerFor(manager, this@DockerServerRuntime)
                }.onFailure {
                  myStatus = DockerServerStatus.Error(it)
                  refresh(serviceViewContributor, DockerServerRuntimeStartPeriodicalCheckJobClosure1x2x2x1(this@DockerServerRuntime, it))
                }
              }
            }.onFailure {
              // Cancellation from disconnect ends the loop instead of being recorded as a server
              // error.
              if (it is CancellationException) return@launch
              myStatus = DockerServerStatus.Error(it)
              // The agent and manager are torn down but the scope and this loop stay, so the next
              // round attempts a reconnect.
              disposeAgentAndManager()
              fireServerDisconnected(this@DockerServerRuntime)
              refresh(serviceViewContributor, DockerServerRuntimeStartPeriodicalCheckJobClosure1x3x1(this@DockerServerRuntime, it))
            }
            delay(delay)
          }
        }
      }
    }
  }

  private fun disposeAgentAndManager() {
    // valueIfInitialized avoids creating an agent only to disconnect it; drop makes the next
    // access build a fresh one.
    myAgent.valueIfInitialized?.disconnect()
    myAgent.drop()
    myRuntimesManager?.let { Disposer.dispose(it) }
    myRuntimesManager = null
  }

  /**
   * With no manager, an Error status rethrows the original failure; any other status raises
   * IllegalStateException through error().
   */
  private fun getManagerOrThrowError(): DockerRuntimesManager {
    return myRuntimesManager ?: (when (val status = myStatus) {
                                   is DockerServerStatus.Error -> throw status.reason
                                   else -> error("$presentableName is in a not connected state.")
                                 })
  }

  companion object {
    @JvmField
    val EVENTS_TOPIC = Topic(DockerServerListener::class.java)

    /**
     * syncPublisher delivers to subscribers on the calling thread, which here is usually a
     * coroutine in myScope.
     */
    private fun fireServerConnected(serverRuntime: DockerServerRuntime) = getApplication()
      .messageBus.syncPublisher(EVENTS_TOPIC).onConnected(serverRuntime)

    private fun fireServerDisconnected(serverRuntime: DockerServerRuntime) = getApplication()
      .messageBus.syncPublisher(EVENTS_TOPIC).onDisconnect(serverRuntime)

    /**
     * Each successful connect attaches a listener to the new manager's agent, forwarding every
     * Docker event, paired with this runtime, to EVENTS_TOPIC.
     */
    private fun attachEventListenerFor(dockerRuntimes: DockerRuntimesManager, serverRuntime: DockerServerRuntime) =
      dockerRuntimes.context.agent.attachEventListener { event -> getApplication().messageBus.syncPublisher(EVENTS_TOPIC).onDockerEvent(serverRuntime, event) }
  }

  /**
   * Only onDockerEvent lacks a default body, which lets a lambda implement this interface.
   */
  fun interface DockerServerListener {
    fun onConnected(docker: DockerServerRuntime) {}
    fun onDockerEvent(docker: DockerServerRuntime, event: DockerEvent)
    fun onDisconnect(docker: DockerServerRuntime) {}
  }
}
