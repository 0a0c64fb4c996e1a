/*
 * Adapts performAsyncWithNotification's inputs into a suspend function of CoroutineScope that
 * opens a titled background progress indicator for the project and runs a nested closure inside
 * it. The executor, task, notifier, default success message and promise are all passed unchanged
 * to that nested closure, which is built only when invoke runs.
 */
package com.intellij.docker.registry

import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.OngoingProcess
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.remoteServer.util.CloudNotifier
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CompletableFuture

// Runs the task of performAsyncWithNotification under a background progress indicator
internal class DockerAgentProgressTaskExecutorPerformAsyncWithNotificationClosure(
  private val project: Project,
  private val title: String,
  private val executor: DockerAgentProgressTaskExecutor,
  private val task: suspend (DockerAgentProgressCallback) -> OngoingProcess,
  private val notifier: CloudNotifier,
  private val defaultSuccessMessage: String,
  private val promise: CompletableFuture<Unit>,
) : suspend (CoroutineScope) -> Unit {
  /**
   * The incoming scope is ignored, and the nested closure runs under the scope that
   * withBackgroundProgress supplies.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    withBackgroundProgress(
      project,
      title,
      DockerAgentProgressTaskExecutorPerformAsyncWithNotificationClosure1x1(executor, task, notifier, defaultSuccessMessage, promise)
    )
  }
}
