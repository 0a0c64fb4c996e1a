/*
 * Runs local command lines as processes on an SSH host where the project directory and a local
 * temp directory are mirrored under /tmp. The first process start creates the helper and registers
 * upload roots with matching path mappings. Each start then runs on a background task, waits for
 * the environment and any pending uploads, and rewrites the executable, arguments, working
 * directory and environment values to their remote form. The returned future carries either the
 * process or the failure.
 */
package com.intellij.docker.ssh.remoteRun

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.compose.service.commands.ServiceCmdExecUtils
import com.intellij.docker.ssh.DockerSshHelper
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Disposer
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.process.SshProcess
import com.intellij.util.PathMappingSettings
import com.intellij.util.PathUtil
import com.intellij.util.io.Ksuid
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetEnvironmentConfiguration
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import kotlin.io.path.name

internal class SshLongTermTargetEnvironment(project: Project, sshConfig: SshConfig) : DockerSshHelper {
  private val myMapper: PathMappingSettings = PathMappingSettings()
  private val myProjectLocalPath: Path?
  private val myHelper: SshLongTermEnvironmentHelper by lazy {
    val volumes = mutableListOf<TargetEnvironment.UploadRoot>()
    if (myProjectLocalPath != null) {
      // Example: a project at /home/u/app becomes /tmp/app-<ksuid>, with its temp folder at
      // /tmp/app-<ksuid>-temp; the generated suffix gives each helper its own remote folders.
      val remoteProjectPath = "/tmp/" + myProjectLocalPath.name + "-" + Ksuid.generate()

      // put temp dir into "projectRemoteDir-temp" dir
      val localTempPath = ServiceCmdExecUtils.TEMP_DIR
      val remoteTempPath = remoteProjectPath + "-temp"
      // Files.createDirectory creates only the last level, so the temp directory's parent must
      // already exist.
      if (!Files.exists(localTempPath)) {
        Files.createDirectory(localTempPath)
      }

      volumes.add(TargetEnvironment.UploadRoot(localTempPath, TargetEnvironment.TargetPath.Persistent(remoteTempPath), true))
      myMapper.addMapping(localTempPath.toString(), remoteTempPath)

      volumes.add(TargetEnvironment.UploadRoot(myProjectLocalPath, TargetEnvironment.TargetPath.Persistent(remoteProjectPath), true))
      myMapper.addMapping(myProjectLocalPath.toString(), remoteProjectPath)
    }
    // Registering the helper as a child means that disposing this object shuts the environment
    // down, but only if startProcess ever forced this lazy value.
    SshLongTermEnvironmentHelper(project, sshConfig, volumes).also { Disposer.register(this, it) }
  }

  override fun getMapper(): PathMappingSettings = PathMappingSettings(myMapper.pathMappings)

  init {
    // With no local project directory, the helper gets no volumes and the mapper gets no mappings.
    myProjectLocalPath = ProjectUtil.guessProjectDir(project)?.toNioPath()
  }

  override fun startProcess(commandLine: GeneralCommandLine): CompletableFuture<SshProcess<*>> {
    val result = CompletableFuture<SshProcess<*>>()
    // The task has no project and cannot be cancelled; the future is returned at once and
    // completed from inside run.
    ProgressManager.getInstance().run(object : Task.Backgroundable(null, DockerBundle.message("DockerSshConnectionConfigurator.preparing.environment"), false) {
      override fun run(indicator: ProgressIndicator) {
        try {
          // The first access blocks while the environment is prepared and the volumes are
          // uploaded; later calls only wait for files changed since then.
          val r = myHelper.environment
          myHelper.waitForUploadChanges()

          // The executable is reduced to its bare name, so /usr/local/bin/docker becomes docker
          // and C:/bin/docker.exe also becomes docker. Arguments, the working directory and
          // variable values go through the mapper so that local project paths point at the remote
          // copies.
          val builder = TargetedCommandLineBuilder(myHelper.request)

          // use short exe path
          builder.setExePath(PathUtil.getFileName(commandLine.exePath.removeSuffix(".exe")))
          // remap parameters
          builder.addParameters(myMapper.convertToRemote(commandLine.parametersList.list))
          // set remote work dir
          commandLine.workDirectory?.let { builder.setWorkingDirectory(myMapper.convertToRemote(it.path)) }
          // set remote envs and exclude local host envs
          commandLine.environment.forEach { name, value ->
            if (name !in setOf("DOCKER_CERT_PATH", "DOCKER_HOST", "DOCKER_TLS_VERIFY", "HOME")) {
              // DOCKER_CERT_PATH, DOCKER_HOST, DOCKER_TLS_VERIFY and HOME are dropped, and every
              // other variable's value is remapped.
              builder.addEnvironmentVariable(name, myMapper.convertToRemote(value))
            }
          }

          // If the created process is not an SshProcess, the cast throws and the catch below fails
          // the future instead.
          result.complete(r.createProcess(builder.build(), indicator) as SshProcess<*>)
        }
        catch (th: Throwable) {
          // Catching Throwable makes the future complete on any failure inside the task, so
          // callers waiting on it are not left waiting.
          result.completeExceptionally(th)
        }
      }
    })
    return result
  }

  override fun dispose() {
    // Only the mappings are cleared here; the helper, if it was created, is disposed through its
    // registration as a child.
    myMapper.pathMappings.clear()
  }
}

/**
 * The configuration looks up its SSH settings through the server configuration instead of its own
 * field; the helper passes a server configuration built on the same SshConfig.
 */
internal fun createSshRequest(project: Project, sshConfig: SshConfig, webServerConfig: WebServerConfig): SshRemoteEnvironmentRequest {
  val webDeploymentTargetEnvironmentConfiguration = object : WebDeploymentTargetEnvironmentConfiguration() {
    override fun findSshConfig(project: Project?): SshConfig? = webServerConfig.findSshConfig(project)
  }
  webDeploymentTargetEnvironmentConfiguration.setSshConfig(sshConfig)
  webDeploymentTargetEnvironmentConfiguration.setWebServerConfig(webServerConfig)
  return SshRemoteEnvironmentRequest(project, webDeploymentTargetEnvironmentConfiguration)
}

/**
 * Reuses the current thread's progress indicator, or an empty one when there is none, so
 * preparation and upload calls get a non-null indicator.
 */
internal fun createEmptyIndicator(): ProgressIndicator = EmptyProgressIndicator.notNullize(ProgressManager.getInstance().progressIndicator)
