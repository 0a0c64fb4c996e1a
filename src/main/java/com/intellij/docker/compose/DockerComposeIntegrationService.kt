/*
 * Fills a shared Docker volume by running a one-off docker compose run of a helper service, at
 * most once per daemon API URL, effective compose project name and volume name for the life of the
 * application. The first caller for a key runs the command and then releases a latch, whether the
 * run succeeded or threw. Later callers for that key wait on the latch instead. On the EDT, both
 * running and waiting happen under a modal, cancellable progress. A cancelled run or a non-zero
 * exit code is only logged, not thrown.
 */
package com.intellij.docker.compose

import com.intellij.docker.agent.compose.cli.DockerComposeRunCliBuilder
import com.intellij.docker.agent.util.getEffectiveDockerComposeProjectName
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.compose.service.commands.ServiceCmdExecUtils
import com.intellij.docker.compose.service.commands.SharedVolume
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.openapi.util.NlsContexts
import com.intellij.util.ui.EDT
import java.nio.file.Path
import java.util.concurrent.CountDownLatch

@Service(Service.Level.APP)
class DockerComposeIntegrationService {
  companion object {
    @JvmStatic
    fun getInstance(): DockerComposeIntegrationService = service()
    private val LOG = Logger.getInstance(DockerComposeIntegrationService::class.java)
  }

  private val lock = Any()
  /**
   * Entries are never removed, so once a key's latch has counted down, later calls for that key
   * return at once without populating again.
   */
  private val processed = mutableMapOf<SharedVolumeKey, CountDownLatch>()

  @JvmOverloads
  fun prePopulateSharedVolume(dockerRuntime: RemoteDockerRuntime,
                              projectName: String?,
                              configurationPaths: List<Path>,
                              configurationVersion: String?,
                              volume: SharedVolume,
                              envs: Map<String, String>? = null) {
    val helpersConfiguration = ServiceCmdExecUtils.setupSharedService(configurationVersion, volume)
    val helpersConfigurationFile = ServiceCmdExecUtils.writeDockerComposeOverrideYml(helpersConfiguration)

    // Keying on the effective name lets a call with a null projectName share a key with an
    // explicit one when both resolve to the same name.
    val composeProjectName = getEffectiveDockerComposeProjectName(projectName, configurationPaths, envs)
    //check and claim the update process
    val (latch, startPopulate) = synchronized(lock) {
      val key = SharedVolumeKey(dockerRuntime.account.apiUrl, composeProjectName, volume.volumeName)
      // An already claimed key returns its latch with false. Otherwise a fresh one-count latch is
      // stored and returned with true. Both happen under lock, so exactly one caller per key gets
      // true.
      processed[key]?.let { it to false } ?: CountDownLatch(1).also { processed[key] = it } to true
    }
    if (startPopulate) {
      try {
        doPrePopulateSharedVolume(dockerRuntime, configurationPaths + listOf(helpersConfigurationFile.toPath()), volume, projectName, envs)
      }
      finally {
        // Counting down in finally releases the waiters even when population throws; without it
        // they would block forever.
        latch.countDown()
      }
    }
    else {
      //wait for update process
      if (EDT.isCurrentThreadEdt()) { // on EDT, wait under a modal progress
        val progressText = DockerBundle.message("DockerComposeIntegrationService.progress.title.updating.volume", volume.volumeName)
        // Cancelling this progress only stops the wait; the claiming caller keeps populating.
        ProgressManager.getInstance().runProcessWithProgressSynchronously({ ProgressIndicatorUtils.awaitWithCheckCanceled(latch) },
                                                                          progressText, true, null)
      }
      else {
        // Off the EDT, the wait does not react to progress-indicator cancellation.
        latch.await()
      }
    }
  }

  private fun doPrePopulateSharedVolume(dockerRuntime: RemoteDockerRuntime,
                                        configurationPaths: List<Path>,
                                        volume: SharedVolume,
                                        projectName: String?,
                                        envs: Map<String, String>?) {
    LOG.info("Populate shared volume ${volume.volumeName}")
    // Runs the helper service from the caller's compose files plus the generated override, asking
    // for the container's removal afterwards. The cast restores the run-builder type so that
    // withEnvironment can be called.
    val commandLine = DockerComposeCliUtil.buildCommandLine(
      (DockerComposeCliUtil.buildRunCommand(dockerRuntime.account)
        .withFiles(configurationPaths)
        .withRemove(true)
        .withService(volume.serviceName)
        .withProjectName(projectName) as DockerComposeRunCliBuilder)
        .withEnvironment(envs))

    val progressText = DockerBundle.message("DockerComposeIntegrationService.progress.title.updating.volume", volume.volumeName)
    if (EDT.isCurrentThreadEdt()) { // on EDT, run under a modal progress
      ProgressManager.getInstance().runProcessWithProgressSynchronously({ executeCommandLine(commandLine, progressText) },
                                                                        progressText, true, null)
    }
    else {
      executeCommandLine(commandLine, progressText)
    }
  }

  private fun executeCommandLine(commandLine: GeneralCommandLine, @NlsContexts.ProgressText progressText: String) {
    val progress = ProgressManager.getInstance().progressIndicator
    // The state is pushed here and popped in finally, so the caller's progress text comes back
    // after this method replaces it.
    progress?.apply { pushState() }
    try {
      val commandString = commandLine.commandLineString
      progress?.apply { text = progressText }
      val processHandler = KillableProcessHandler(commandLine)
      processHandler.startNotify()
      // A false result means the wait ended before the process terminated, and it is logged as a
      // cancellation.
      val completed = processHandler.waitFor()
      if (!completed) {
        LOG.warn("Populating shared volume with using command $commandString cancelled")
      }
      else {
        val exitCode = processHandler.exitCode
        if (exitCode != 0) {
          LOG.warn("Populating shared volume with using command $commandString returned $exitCode exit code")
        }
      }
    } finally {
      progress?.apply { popState() }
    }
  }

  /**
   * The daemon API URL, the effective project name (possibly null) and the volume name together
   * identify one population.
   */
  private data class SharedVolumeKey(val account: String, val composeProjectName: String?, val volumeName: String)
}
