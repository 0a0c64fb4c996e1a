/*
 * Keeps, per project, one Docker server runtime and at most one cached connection future for each
 * Docker remote server. getServerRuntime creates runtimes lazily and registers them for disposal
 * with this service. getOrCreateConnection reuses a cached future until it fails. A message-bus
 * subscription resets the Docker services view when a Docker server is added. When one is removed,
 * it also cancels that server's connection and disposes its runtime.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.execution.services.ServiceEventListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServerListener
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class DockerServerRuntimesManager private constructor(private val project: Project) : Disposable {
  companion object {
    private val log = Logger.getInstance(DockerServerRuntimesManager::class.java)

    @JvmStatic
    fun getInstance(project: Project): DockerServerRuntimesManager =
      project.service<DockerServerRuntimesManager>()

    @JvmStatic
    fun getConnectedManagers(project: Project): List<DockerRuntimesManager> {
      // Only runtimes whose isConnected is true contribute their context's runtimes manager, so
      // servers that were never created or are disconnected are skipped.
      val connectedServerRuntime =
        getInstance(project).myServerRuntimes.values.filter { it.isConnected }

      return connectedServerRuntime.map { it.context.runtimesManager }
    }
  }

  /**
   * The connection is parented to this service, so the subscription ends when the service is
   * disposed.
   */
  private val myMessageBus = project.messageBus.connect(this)

  private val myServerRuntimes = ConcurrentHashMap<RemoteServer<DockerCloudConfiguration>, DockerServerRuntime>()
  /**
   * Connection futures live apart from runtimes: evicting or cancelling a future leaves the
   * runtime cached in myServerRuntimes.
   */
  private val myConnections = ConcurrentHashMap<RemoteServer<DockerCloudConfiguration>, CompletableFuture<DockerServerRuntime>>()

  init {
    myMessageBus.subscribe(RemoteServerListener.TOPIC, object : RemoteServerListener {
      override fun serverAdded(server: RemoteServer<*>) {
        // Only Docker configurations trigger the reset event that rebuilds the Docker main
        // services view.
        if (server.configuration is DockerCloudConfiguration)
            project.messageBus.syncPublisher(ServiceEventListener.TOPIC)
              .handle(ServiceEventListener.ServiceEvent.createResetEvent(DockerMainServiceViewContributor::class.java))
      }

      override fun serverRemoved(server: RemoteServer<*>) {
        if (server.configuration is DockerCloudConfiguration) {
          val configuration = server as RemoteServer<DockerCloudConfiguration>
          // Both maps drop the removed server: its pending connection is cancelled and its runtime
          // is disposed before the view is reset.
          myConnections.remove(configuration)?.cancel(true)
          myServerRuntimes.remove(configuration)?.let { Disposer.dispose(it) }
          project.messageBus.syncPublisher(ServiceEventListener.TOPIC)
            .handle(ServiceEventListener.ServiceEvent.createResetEvent(DockerMainServiceViewContributor::class.java))
        }
      }
    })
  }

  internal fun getServerRuntime(server: RemoteServer<DockerCloudConfiguration>): DockerServerRuntime {
    // computeIfAbsent creates and registers the runtime once per server, so repeated calls return
    // the same instance, which is disposed along with this service.
    return myServerRuntimes.computeIfAbsent(server) {
      val serverRuntime = DockerServerRuntime(it, project)
      Disposer.register(this, serverRuntime)
      serverRuntime
    }
  }

  fun getOrCreateConnection(server: RemoteServer<DockerCloudConfiguration>): CompletableFuture<DockerServerRuntime> {
    val connection = myConnections.getOrPut(server) {
      val result = getServerRuntime(server).connectIfNeeded()
      // The handler logs and evicts the cache entry so a later call can retry; callers still
      // receive result itself, not this derived stage.
      result.exceptionally {
        log.warn(it)
        myConnections.remove(server)
        return@exceptionally throw it
      }
      return@getOrPut result
    }
    // A cached future that already failed is evicted only if it is still the same instance, yet it
    // is still returned, so this caller sees the failure and the next call reconnects.
    if (connection.isCompletedExceptionally) myConnections.remove(server, connection)
    return connection
  }

  /**
   * Cancels and drops the cached connection, then asks an existing runtime to disconnect; the
   * runtime itself stays cached.
   */
  internal fun disconnect(server: RemoteServer<DockerCloudConfiguration>) {
    myConnections.remove(server)?.cancel(true)
    myServerRuntimes[server]?.disconnect()
  }

  override fun dispose() {
    // Only futures are cleared here; runtimes were registered as disposable children of this
    // service and are disposed through Disposer.
    myConnections.clear()
  }
}
