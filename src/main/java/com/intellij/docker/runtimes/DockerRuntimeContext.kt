package com.intellij.docker.runtimes

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerRuntimesManager
import com.intellij.docker.agent.DockerAgent
import com.intellij.remoteServer.configuration.RemoteServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * What every runtime of one connection shares: the connection (server and its configuration), its
 * agent, and the manager that holds the runtimes and their coroutine scope.
 */
class DockerRuntimeContext private constructor(val serverRuntime: DockerServerRuntime, val runtimesManager: DockerRuntimesManager) {
  val server: RemoteServer<DockerCloudConfiguration>
    get() = serverRuntime.server

  val serverConfiguration: DockerCloudConfiguration
    get() = server.configuration

  val agent: DockerAgent
    get() = serverRuntime.agent

  companion object {
    fun createFor(serverRuntime: DockerServerRuntime, runtimesManager: DockerRuntimesManager): DockerRuntimeContext =
      DockerRuntimeContext(serverRuntime, runtimesManager)
  }
}

/**
 * Runs [block] in the runtimes manager's scope, so it is cancelled when the connection goes away.
 */
internal fun DockerRuntimeContext.launch(
  context: CoroutineContext = EmptyCoroutineContext,
  start: CoroutineStart = CoroutineStart.DEFAULT,
  block: suspend CoroutineScope.() -> Unit,
): Job = runtimesManager.launch(context, start, block)
