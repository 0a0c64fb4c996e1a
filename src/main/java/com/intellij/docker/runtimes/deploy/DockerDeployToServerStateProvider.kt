/*
 * Turns a Docker deployment run configuration into a run state that deploys asynchronously.
 * getState accepts only a Docker deployment configuration aimed at a Docker cloud server.
 * DockerState.execute builds a deployment task, attaches a debug connector only under the debug
 * executor and lets extensions patch the task. It then selects the server runtime and, once a
 * connection is available, deploys and selects each runtime the callback reports.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.DockerDeployingRuntime
import com.intellij.docker.runtimes.DockerFailedRuntime
import com.intellij.docker.runtimes.deploy
import com.intellij.docker.ui.utils.select
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.application.ApplicationManager
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration
import com.intellij.remoteServer.configuration.deployment.DeploymentSource
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfigurationExtensionsManager
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerStateProvider
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnector

internal class DockerDeployToServerStateProvider : DeployToServerStateProvider {
  override fun getState(server: RemoteServer<*>,
                        executor: Executor,
                        env: ExecutionEnvironment,
                        source: DeploymentSource,
                        config: DeploymentConfiguration): RunProfileState? {
    // Both checks must pass; any other configuration or server type yields no state from this
    // provider.
    if (config !is DockerDeploymentConfiguration) return null
    if (server.configuration !is DockerCloudConfiguration) return null

    // The unchecked cast is backed by the configuration type check just above.
    return DockerState(source, env, config, server as RemoteServer<DockerCloudConfiguration>)
  }

  private class DockerState(private val source: DeploymentSource,
                            private val env: ExecutionEnvironment,
                            private val config: DockerDeploymentConfiguration,
                            private val server: RemoteServer<DockerCloudConfiguration>) : RunProfileState {
    override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult? {
      // Compared by equality with the debug executor instance, so a null or run executor gives a
      // null connector.
      val debugConnector = if (DefaultDebugExecutor.getDebugExecutorInstance() == executor)
        ApplicationManager.getApplication()?.getService(DebugConnector::class.java)
      else null

      val task = DeploymentTaskImpl(source, config, env.project, debugConnector, env)
      // Patching happens before the task reaches deploy, so extension changes are part of what
      // gets deployed.
      DeployToServerRunConfigurationExtensionsManager.getInstance().patchDeploymentTask(task)

      val manager = DockerServerRuntimesManager.getInstance(env.project)
      val serverRuntime: DockerRuntime = manager.getServerRuntime(server)
      // The server runtime is selected right away, before any connection exists.
      serverRuntime.select()

      // Deployment runs only in the continuation, after the connection is obtained.
      manager.getOrCreateConnection(server).thenAccept {
        it.deploy(task, object : DockerDeployerCallback<DockerRuntimeBase> {
          override fun onStarted(runtime: DockerDeployingRuntime) {
            runtime.select()
          }

          override fun onError(failedRuntime: DockerFailedRuntime) {
            failedRuntime.select()
          }

          override fun onFinished(runtime: DockerRuntimeBase) {
            runtime.select()
          }
        })
      }

      // Returns at once with no execution result; outcome is reflected only through the runtimes
      // selected in the callbacks.
      return null
    }
  }
}
