/*
 * Runs commands inside a Docker Compose service as an IntelliJ target environment. createProcess
 * builds a compose service command from the request's configuration files, service, project and
 * environment. It adds the caller's command line, publishes the resolved target ports and mounts
 * every upload and download root, then hands the built line to the Docker CLI executor. Upload
 * roots are bind-mounted local paths, so nothing is copied. Each download root gets its own named
 * volume, which a short-lived container later exposes for copying back.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.agent.compose.beans.RestartPolicy
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.compose.cli.DockerComposeCliCmd
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.compose.cli.DockerComposeRunCmd
import com.intellij.docker.compose.service.DockerComposeServiceClient
import com.intellij.docker.remote.compose.process.DockerComposeProcessUtil
import com.intellij.docker.remote.run.target.DockerDownloadVolumeBase
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import java.nio.file.Path
import java.util.UUID

class DockerComposeEnvironment internal constructor(
  request: DockerComposeEnvironmentRequest,
  private val project: Project?,
  resolvedUploadVolumes: Map<UploadRoot, DockerComposeBindVolume>,
  resolvedDownloadVolumes: Map<DownloadRoot, DockerComposeDownloadVolume>,
  resolvedLocalPortBindings: Map<LocalPortBinding, ResolvedPortBinding>,
  resolvedTargetPortBindings: Map<TargetPortBinding, ResolvedPortBinding>,
  private var dockerComposeCliCmd: DockerComposeCliCmd?,
) : TargetEnvironment(request) {
  /**
   * The resolved maps are copied with toMap, so later changes to the caller's maps do not reach
   * this environment.
   */
  override val request: DockerComposeEnvironmentRequest = request
  override val uploadVolumes: Map<UploadRoot, UploadableVolume> = resolvedUploadVolumes.toMap()
  override val downloadVolumes: Map<DownloadRoot, DockerComposeDownloadVolume> = resolvedDownloadVolumes.toMap()
  override val targetPortBindings: Map<TargetPortBinding, ResolvedPortBinding> = resolvedTargetPortBindings.toMap()
  override val localPortBindings: Map<LocalPortBinding, ResolvedPortBinding> = resolvedLocalPortBindings.toMap()

  override val targetPlatform: TargetPlatform
    get() = request.targetPlatform

  /**
   * A fresh process is built on each call. When no compose command was given to the constructor,
   * `run --rm` is used, so the service container is removed after it exits.
   */
  override fun createProcess(commandLine: TargetedCommandLine, indicator: ProgressIndicator): Process {
    val dockerRuntime = request.getDockerRuntime()
    val serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime)
    val dockerComposeCliCmd = dockerComposeCliCmd ?: defaultDockerComposeRunCmd()
    val publishPorts = targetPortBindings.values.map { (localEndpoint, targetEndpoint) ->
      DockerComposePort(localEndpoint.host, localEndpoint.port, targetEndpoint.port)
    }
    val composeServiceCmd =
      DockerComposeProcessUtil.createComposeServiceCmd(serviceClient, dockerComposeCliCmd, publishPorts, commandLine.ptyOptions)
    composeServiceCmd.withEnvs(DockerComposeCliUtil.collectEnvironmentVariablesMap(request.configuration.envsData))
    composeServiceCmd.withConfigurationPath(request.configurationFiles)
    composeServiceCmd.withServiceName(request.serviceName)
    composeServiceCmd.withProjectName(request.projectName)
    // The command is collected synchronously here because the compose command line must be
    // complete before the process is built.
    composeServiceCmd.withCommand(*commandLine.collectCommandsSynchronously().toTypedArray())
    composeServiceCmd.withWorkingDir(commandLine.getWorkingDirectory())
    composeServiceCmd.withEnvironment(commandLine.getEnvironmentVariables())
    composeServiceCmd.withSharedVolume(request.sharedVolume)

    val uploadVolumeBindings = uploadVolumes.map { it.value.toDockerVolumeBinding() }
    // Each download root mounts the volume named by that download volume's generated UUID, the
    // same name its copy container mounts.
    val downloadVolumeBindings = downloadVolumes.map { DockerVolumeBindingImpl(it.value.targetRoot, it.value.volumeName, false) }

    composeServiceCmd.withVolumes((uploadVolumeBindings + downloadVolumeBindings).toTypedArray())
    val cli: CliExecutor = DockerComposeCliUtil.composeOrDockerIfV2(dockerRuntime.agent.cliFacade)
    // The project is attached to the executor only when one is known; otherwise the executor runs
    // without it.
    if (project != null) {
      cli.putUserData<Project>(CliExecutor.PROJECT_KEY, project)
    }
    val line = composeServiceCmd.buildCommandLine()
    return cli.createProcess(line)
  }

  class DockerComposeBindVolume(override val localRoot: Path, override val targetRoot: String) : UploadableVolume {
    override fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator) {
      // Bind-mounted into the container, so there is nothing to copy.
    }

    override fun resolveTargetPath(relativePath: String): String {
      // The path is joined to the target root and then normalised. Target root /app and relative
      // path src/../a.txt resolve to /app/a.txt.
      return FileUtil.toCanonicalPath("$targetRoot/$relativePath", '/')
    }
  }

  class DockerComposeDownloadVolume(private val request: DockerComposeEnvironmentRequest, localRoot: Path, targetRoot: String) : DockerDownloadVolumeBase(
    localRoot, targetRoot) {
    /**
     * Generated once per download volume and used both in createProcess and by the copy container,
     * so both refer to the same volume.
     */
    val volumeName: String = UUID.randomUUID().toString()

    /**
     * Every read of this property starts a new detached container, so callers should read it only
     * when a copy is needed.
     */
    override val containerToCopyFrom: RemoteDockerApplicationRuntime
      get() {
        val dockerRuntime = request.getDockerRuntime()
        val serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime)
        val cmd = serviceClient.runServiceCmd()
          .withEnvs(DockerComposeCliUtil.collectEnvironmentVariablesMap(request.configuration.envsData)).withConfigurationPath(
            request.configurationFiles).withServiceName(request.serviceName).withProjectName(request.projectName)
          .withCommand(BIN_TRUE_CMD)
          .withVolumes(DockerVolumeBindingImpl(targetRoot, this.volumeName, true))
          .withRestartPolicy(RestartPolicy.noRestart())
        val containerNameOrId = cmd.execDetached()
        return DockerComposeProcessUtil.getDockerComposeContainer(dockerRuntime, containerNameOrId)
      }
  }

  override fun shutdown() {
  }

  companion object {
    private const val BIN_TRUE_CMD: String = "/bin/true"

    /**
     * The local path string becomes the bind source and targetRoot becomes the container path.
     */
    private fun UploadableVolume.toDockerVolumeBinding(): DockerVolumeBinding = DockerVolumeBindingImpl(targetRoot, localRoot.toString(), false)

    /**
     * Persistent paths are returned as they are. Temporary paths get a new random child each call,
     * under parentDirectory, or under /tmp when it is empty or blank, for example /tmp/<uuid>.
     */
    internal fun TargetEnvironment.TargetPath.resolve(): String {
      return when (this) {
        is TargetEnvironment.TargetPath.Persistent -> absolutePath
        is TargetEnvironment.TargetPath.Temporary -> {
          val parentPath = if (StringUtil.isEmptyOrSpaces(parentDirectory)) "/tmp" else parentDirectory
          "$parentPath/${UUID.randomUUID()}"
        }
      }
    }

    private fun defaultDockerComposeRunCmd(): DockerComposeCliCmd {
      val cmd = DockerComposeRunCmd()
      cmd.addOption("--rm")
      return DockerComposeCliCmd(subCommand = cmd)
    }
  }
}
