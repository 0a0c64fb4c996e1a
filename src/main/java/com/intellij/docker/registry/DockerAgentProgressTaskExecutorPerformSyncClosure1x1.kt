/*
 * Adapts performSync's inputs into a suspend function of CoroutineScope that runs the task through
 * the executor's doPerform under a raw progress reporter, discarding text output.
 */
package com.intellij.docker.registry

import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.OngoingProcess
import com.intellij.platform.util.progress.withRawProgressReporter
import com.intellij.remoteServer.util.ServerRuntimeException
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

// Runs the task of performSync with a raw progress reporter, storing a reported error
internal class DockerAgentProgressTaskExecutorPerformSyncClosure1x1(
  private val executor: DockerAgentProgressTaskExecutor,
  private val task: suspend (DockerAgentProgressCallback) -> OngoingProcess,
  private val error: AtomicReference<ServerRuntimeException?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    withRawProgressReporter {
      // Each reported exception overwrites the shared reference, so a caller reading it afterwards
      // sees only the last one, or its earlier value if none was reported.
      executor.doPerform(
        { _: String? -> },
        { e: ServerRuntimeException ->
          error.set(e)
        },
        task
      )
    }
  }
}
