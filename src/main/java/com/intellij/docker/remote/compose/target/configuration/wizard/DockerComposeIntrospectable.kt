/*
 * Introspects a Docker Compose service by running commands in a one-off container of that service
 * and collecting their output. Script runs and environment lookups both go through
 * runServiceAsync, which builds a compose run command from the configuration, runs it on the
 * application executor pool, copies each output line to the console and resolves with the
 * collected output. Environment variables come from running "env" once and parsing its stdout.
 * That future is cached until the configuration files, service name or project name change. The
 * target platform is always Unix.
 */
package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.docker.agent.util.supplyAsync
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd
import com.intellij.docker.remote.compose.target.DockerComposeTargetEnvironmentConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.Platform
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.process.SynchronizedProcessOutput
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.concurrent.CompletableFuture

class DockerComposeIntrospectable(private val dockerRuntime: RemoteDockerRuntime,
                                  private val subject: DockerComposeTargetEnvironmentConfiguration,
                                  private val consoleView: ConsoleView,
                                  private val project: Project) : LanguageRuntimeType.Introspectable() {
  /**
   * The key and the future are replaced together, so the cached future always belongs to the
   * configuration recorded in the key.
   */
  private var envsCacheKey: ConfigurationAndService? = null
  private var envsCache: CompletableFuture<Map<String, String>?>? = null
  private val targetPlatform: CompletableFuture<TargetPlatform> = CompletableFuture.completedFuture(TargetPlatform(Platform.UNIX))

  override fun getTargetPlatform(): CompletableFuture<TargetPlatform> = targetPlatform

  override fun promiseEnvironmentVariable(varName: String): CompletableFuture<String?> {
    return getCachedOrRetrieveEnvsAsync().thenApply { envs -> envs?.get(varName) }
  }

  private fun getCachedOrRetrieveEnvsAsync(): CompletableFuture<Map<String, String>?> {
    // reset cache if configuration has changed
    val newKey = ConfigurationAndService(subject.configurationFiles.toList(), subject.serviceName, subject.projectName)
    // Data class equality compares the file lists element by element, so the same files in a
    // different order count as a change.
    if (envsCacheKey != newKey) {
      // Callers still waiting on the stale lookup then complete with a cancellation instead of
      // getting the old configuration's variables.
      envsCache?.cancel(true)
      envsCache = null
    }
    envsCacheKey = newKey

    // A failed lookup stays cached too, until the key changes.
    return envsCache ?: retrieveEnvsAsync().also { envsCache = it }
  }

  private fun retrieveEnvsAsync(): CompletableFuture<Map<String, String>?> = runServiceAsync(listOf("env"))
    .thenApply { output -> output.stdout }
    .thenApply { stdout -> stdout?.parseEnvs() }

  override fun promiseExecuteScript(script: List<String>): CompletableFuture<ProcessOutput> = runServiceAsync(script)

  private fun runServiceAsync(command: List<String>): CompletableFuture<ProcessOutput> {
    val commandBuilder = ComposeServiceRunCmd(dockerRuntime).apply {
      withEnvs(DockerComposeCliUtil.collectEnvironmentVariablesMap(subject.envsData))
      withConfigurationPath(subject.configurationFiles)
      withServiceName(subject.serviceName)
      withProjectName(subject.projectName)
      withCommand(*command.toTypedArray())
      withSaveAllDocuments(false)
      withRemove(true)
    }
    // The project is attached to the facade as user data, so the executor can read it through
    // PROJECT_KEY.
    val asyncCliFacade = DockerComposeCliUtil.composeOrDockerIfV2(dockerRuntime.agent.cliFacade).apply {
      putUserData(CliExecutor.PROJECT_KEY, project)
    }
    val executorService = AppExecutorUtil.getAppExecutorService()

    return supplyAsync(executorService) {
      val commandLine = commandBuilder.buildCommandLine()
      val output = SynchronizedProcessOutput()
      // await blocks this pool thread until the process exits, so the returned output already
      // holds every line and the exit code.
      asyncCliFacade.execAsync(
        commandLine,
        stderrListener = { line ->
          output.appendStderr(line)
          consoleView.print(line, ConsoleViewContentType.NORMAL_OUTPUT)
        },
        stdoutListener = { line ->
          output.appendStdout(line)
          consoleView.print(line, ConsoleViewContentType.NORMAL_OUTPUT)
        },
        exitListener = { exitCode ->
          output.setExitCode(exitCode)
          consoleView.print("${commandLine.commandLineString}\nFinished with exit code $exitCode\n",
                            if (exitCode == 0) ConsoleViewContentType.SYSTEM_OUTPUT else ConsoleViewContentType.ERROR_OUTPUT)
        }).await()
      output
    }
  }

  private data class ConfigurationAndService(val configurationFiles: List<String>, val serviceName: String?, val projectName: String?)

  companion object {
    private fun String.parseEnvs(): Map<String, String> {
      // lines without a key before "=" are skipped
      return lineSequence().filter { it.indexOf("=") > 0 }.associate {
        val idx = it.indexOf("=")
        val key = it.substring(0, idx)
        val value = it.substring(idx + 1)

        key to value
      }
    }
  }
}
