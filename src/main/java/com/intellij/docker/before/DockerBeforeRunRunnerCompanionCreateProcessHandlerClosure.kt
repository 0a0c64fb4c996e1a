/*
 * Turns a future Docker runtime into a process handler. When the handler starts, it waits for the
 * runtime in the Docker coroutine scope, then waits for an exit code from
 * DockerBeforeRunRunner.waitForExitCode and reports termination with that code. Stopping or
 * detaching sends its notification first and then cancels the future if it is still pending.
 */
package com.intellij.docker.before

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.process.ProcessHandler
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import kotlinx.coroutines.future.await
import java.io.OutputStream
import java.util.concurrent.CompletableFuture

class DockerBeforeRunRunnerCompanionCreateProcessHandlerClosure(
    private val runConfig: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>,
    private val promise: CompletableFuture<DockerRuntime>
) : ProcessHandler() {

  override fun startNotify() {
    super.startNotify()
    DockerMainCoroutineScopeHolder.getInstance().launch {
      // Any exception from awaiting is logged and turned into null, including the
      // CancellationException thrown after cancelPromise.
      val runtime: DockerRuntime? = runCatching { promise.await() }
        .onFailure {
          DockerBeforeRunRunner.LOG.warn(it)
        }
        .getOrNull()
      // a runtime that failed to start ends the process with exit code 1
      val code = if (runtime == null) 1
                 else DockerBeforeRunRunner
                   .waitForExitCode(runtime, runConfig)
      notifyProcessTerminated(code)
    }
  }

  override fun destroyProcessImpl() {
    // Destroying reports exit code 0 whatever state the runtime is in.
    notifyProcessTerminated(0)
    cancelPromise()
  }

  override fun detachProcessImpl() {
    notifyProcessDetached()
    cancelPromise()
  }

  override fun detachIsDefault(): Boolean = false

  override fun getProcessInput(): OutputStream? = null

  private fun cancelPromise() {
    // Only a pending future is cancelled, so a runtime that has already completed is left alone.
    if (!promise.isDone) {
      promise.cancel(true)
    }
  }
}
