/*
 * Suspending block that runs a Docker agent task through DockerAgentProgressTaskExecutor.doPerform
 * inside a raw progress reporter, then reports the outcome both as a notification and through the
 * shared promise.
 */
package com.intellij.docker.registry

import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.OngoingProcess
import com.intellij.openapi.ui.MessageType
import com.intellij.platform.util.progress.withRawProgressReporter
import com.intellij.remoteServer.util.CloudNotifier
import com.intellij.remoteServer.util.ServerRuntimeException
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CompletableFuture

internal class DockerAgentProgressTaskExecutorPerformAsyncWithNotificationClosure1x1(
  private val executor: DockerAgentProgressTaskExecutor,
  private val task: suspend (callback: DockerAgentProgressCallback) -> OngoingProcess,
  private val notifier: CloudNotifier,
  private val defaultSuccessMessage: String,
  private val promise: CompletableFuture<Unit>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    withRawProgressReporter {
      // On success it shows the task's message, or the default when that is null, as info and
      // completes the promise; on failure it shows the error message and completes the promise
      // exceptionally.
      executor.doPerform(onSuccess = { msg: String? ->
        notifier.showMessage(msg ?: defaultSuccessMessage, MessageType.INFO)
        promise.complete(Unit)
      }, onError = { error: ServerRuntimeException ->
        notifier.showMessage(error.message, MessageType.ERROR)
        promise.completeExceptionally(error)
      }, task)
    }
  }
}
