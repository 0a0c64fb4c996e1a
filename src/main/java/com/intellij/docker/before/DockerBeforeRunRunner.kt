/*
 * Takes over Docker deploy-to-server run configurations when a deployment was already started
 * before the run, and otherwise hands execution to the standard deploy-to-server runner. execute
 * reads the deployment promise recorded for the environment and passes it, with the run state and
 * configuration, to a closure object that ExecutionManager starts. createDockerExecutionResult
 * wraps the same promise in a process handler with no console. The waitForExitCode overloads turn
 * a finished runtime into exit code 0 or 1, polling every 300 ms while health checks are still in
 * progress.
 */
package com.intellij.docker.before

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerFailedRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.isAllContainerRunning
import com.intellij.docker.runtimes.isAnyContainerNotRunning
import com.intellij.docker.runtimes.isAnyContainerCheckingHealthy
import com.intellij.docker.runtimes.isAnyContainerUnhealthy
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionManager
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.diagnostic.logger
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.delay

/**
 * Runs Docker deploy-to-server configurations using the deployment started before the run;
 * in all other cases the standard deploy-to-server runner is used.
 */
class DockerBeforeRunRunner : ProgramRunner<RunnerSettings> {

  override fun getRunnerId(): String = "DeployToServer:Docker"

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    // asDockerRunConfiguration returns null for profiles that are not Docker deploy-to-server
    // configurations, so the executor check only matters for Docker profiles.
    return asDockerRunConfiguration(profile) != null && isDockerCompatibleExecutor(executorId)
  }

  override fun execute(environment: ExecutionEnvironment) {
    val runConfig = asDockerRunConfiguration(environment.runProfile) ?: return
    val runtimePromise = DockerBeforeRunEnabler.getDeploymentPromise(environment)

    // Falls back when the before-run mode is off for this environment or no deployment promise was
    // recorded. The standard runner is looked up by id on each call, and a missing runner throws
    // rather than silently skipping the run.
    if (!DockerBeforeRunEnabler.isDockerBeforeRun(environment) || runtimePromise == null) {
      val runner = ProgramRunner.findRunnerById(STANDARD_RUNNER) ?: error("Can't find $STANDARD_RUNNER")
      return runner.execute(environment)
    }

    // A null state ends execution without starting anything.
    val state = environment.state ?: return
    val beforeElements = DockerBeforeRunRunnerExecuteClosure(state, environment, this, runtimePromise, runConfig)
    ExecutionManager.getInstance(environment.project).startRunProfile(environment, beforeElements)
  }

  companion object {
    internal val LOG = logger<DockerBeforeRunRunner>()
    private const val STANDARD_RUNNER: String = "DeployToServer"

    private const val EXIT_CODE_OK = 0
    private const val EXIT_CODE_ERROR = 1

    /**
     * Copies the console, handler, component, name, icon and restart actions into a closure-class
     * descriptor. The layout UI is not a constructor argument, so it is set afterwards.
     */
    fun RunContentDescriptor.withHiddenContent(): RunContentDescriptor {
      val descriptor = DockerBeforeRunRunnerCompanionWithHiddenContentDescriptorClosure(
        executionConsole,
        processHandler,
        component,
        displayName,
        icon,
        restartActions,
      )
      descriptor.setRunnerLayoutUi(runnerLayoutUi)
      return descriptor
    }

    fun createDockerExecutionResult(
      runtimePromise: CompletableFuture<DockerRuntime>,
      runConfig: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>,
    ): ExecutionResult {
      val processHandler = createProcessHandler(runtimePromise, runConfig)
      // The console is null, so the result carries only the process handler.
      return DefaultExecutionResult(null, processHandler)
    }

    private fun createProcessHandler(
      promise: CompletableFuture<DockerRuntime>,
      runConfig: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>,
    ): ProcessHandler {
      return DockerBeforeRunRunnerCompanionCreateProcessHandlerClosure(runConfig, promise)
    }

    /**
     * A failed runtime logs its reason as a warning and an unsupported runtime kind logs an error.
     * Both yield 1.
     */
    internal suspend fun waitForExitCode(
      runtime: DockerRuntime,
      runConfig: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>,
    ) = when (runtime) {
      is DockerFailedRuntime -> EXIT_CODE_ERROR.also { LOG.warn(runtime.reason) }
      is DockerApplicationRuntime -> waitForExitCode(runtime)
      is ComposeApplicationRuntime -> waitForExitCode(runtime, runConfig)
      else -> EXIT_CODE_ERROR.also { LOG.error("Wrong runtime for before run task: $runtime") }
    }

    private suspend fun waitForExitCode(
      runtime: ComposeApplicationRuntime,
      runConfig: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>,
    ): Int {
      do {
        // The service filter is re-read on every pass from the deployment configuration. Null
        // entries are dropped, and an empty filter selects all services; for example, ["db", null]
        // keeps only the runtime whose serviceName is "db".
        val configuration = runConfig.deploymentConfiguration
        val filterServices = configuration.services.filterNotNull()

        val services = runtime.serviceRuntimes
          .let {
            if (filterServices.isEmpty()) it
            else it.filter { it.serviceName in filterServices }
          }

        // Up to three checks 300 ms apart. The status checks below run whether or not the
        // predicate became true.
        waitABitUntil(predicate = DockerBeforeRunRunnerCompanionWaitForExitCodeClosure3(services))
        val anyContainerNonRunning = services.any { it.isAnyContainerNotRunning() }
        // Order matters: any non-running or unhealthy container fails at once, a health check
        // still in progress waits 300 ms and loops, and only all-running returns 0. With no
        // matching services, every any() is false and all() is true, so the result is 0.
        if (anyContainerNonRunning) {
          LOG.info("Docker compose error status: some container non running")
          return EXIT_CODE_ERROR
        } else if (services.any { it.isAnyContainerUnhealthy() }) {
          LOG.info("Docker compose error status: some container is unhealthy")
          return EXIT_CODE_ERROR
        } else if (services.any { it.isAnyContainerCheckingHealthy() }) {
          delay(300L)
        } else if (services.all { it.isAllContainerRunning() }) {
          return EXIT_CODE_OK
        } else {
          LOG.info("Docker compose not started status: ${runtime.status}")
          return EXIT_CODE_ERROR
        }
      } while (true)
    }

    private suspend fun waitForExitCode(runtime: DockerApplicationRuntime): Int {
      waitABitUntil(predicate = DockerBeforeRunRunnerCompanionWaitForExitCodeClosure9(runtime))
      do {
        // Running or Healthy gives 0, and any other status except CheckHealthy gives 1.
        // CheckHealthy waits 300 ms and re-reads the status, because the return inside the loop
        // body means the loop repeats only through continue.
        return when (runtime.status) {
          is DockerContainerStatus.Up.Running -> EXIT_CODE_OK
          is DockerContainerStatus.Up.Healthy -> EXIT_CODE_OK
          is DockerContainerStatus.Up.CheckHealthy -> {
            delay(300L)
            continue
          }
          else -> {
            LOG.info("Docker container not started status: ${runtime.status}")
            EXIT_CODE_ERROR
          }
        }
      }
      while (true)
    }

    // Checks the predicate up to [attempts] times, pausing [delay] ms after each failed check.
    private suspend fun waitABitUntil(
      attempts: Int = 3,
      delay: Long = 300L,
      predicate: () -> Boolean,
    ) {
      // With the defaults, the worst case is 3 × 300 = 900 ms. The caller is not told whether the
      // predicate ever held, and zero attempts returns at once.
      for (i in 0 until attempts) {
        if (predicate()) {
          return
        }

        delay(delay)
      }
    }
  }

}
