package com.intellij.docker

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.util.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.future.future
import kotlinx.coroutines.launch
import java.util.concurrent.CompletableFuture

/**
 * The coroutine scope of the Docker plug-in: work started here ends when the plug-in is unloaded.
 */
@Service(Service.Level.APP)
class DockerMainCoroutineScopeHolder(private val coroutineScope: CoroutineScope) {
  /**
   * A scope for one part of the plug-in (a connection, a registry, a form); with [supervisor] a failing child does not cancel
   * the others. Its coroutines run side by side: a connection's deploy blocks on its log while the same scope refreshes the
   * view that shows (and reads) that log. [parallel] scopes run on the IO dispatcher, for work that blocks.
   */
  fun createChildScope(name: String? = null, supervisor: Boolean = true, parallel: Boolean = false): CoroutineScope =
    coroutineScope.childScope(name ?: "Docker", if (parallel) Dispatchers.IO else Dispatchers.Default, supervisor)

  fun launch(block: suspend CoroutineScope.() -> Unit): Job = coroutineScope.launch(block = block)

  fun <T> future(block: suspend CoroutineScope.() -> T): CompletableFuture<T> = coroutineScope.future(block = block)

  /**
   * Runs [block] in the background of this scope.
   */
  fun <T> runAsync(block: suspend CoroutineScope.() -> T): Deferred<T> = coroutineScope.async(Dispatchers.IO, block = block)

  companion object {
    @JvmStatic
    fun getInstance(): DockerMainCoroutineScopeHolder = service()
  }
}
