/*
 * Carries out the Docker before-run step. It saves open documents and executes the run state. If
 * the state returns null, it falls back to a Docker execution result built from the runtime
 * future. The run content is then shown, and its descriptor is marked hidden and returned as an
 * already resolved promise.
 */
package com.intellij.docker.before

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.showRunContent
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.util.concurrent.CompletableFuture

class DockerBeforeRunRunnerExecuteClosure(
  private val state: RunProfileState,
  private val environment: ExecutionEnvironment,
  private val runner: DockerBeforeRunRunner,
  private val runtimePromise: CompletableFuture<DockerRuntime>,
  private val runConfig: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>
) : () -> Promise<RunContentDescriptor> {
  override fun invoke(): Promise<RunContentDescriptor> {
    // Unsaved editor changes are written to disk before the state executes.
    FileDocumentManager.getInstance().saveAllDocuments()
    val result = state.execute(environment.executor, runner)
               ?: DockerBeforeRunRunner.createDockerExecutionResult(runtimePromise, runConfig)
    return Promises.resolvedPromise(
      with(DockerBeforeRunRunner) {
        // withHiddenContent is in scope through with(DockerBeforeRunRunner); if showRunContent
        // returns null, the promise resolves to null.
        showRunContent(result, environment)
          ?.withHiddenContent()
      }
    )
  }
}
