/*
 * Keeps one SSH target environment alive and mirrors later local edits into it. Construction only
 * builds a project-level server configuration around the given SSH settings and a request carrying
 * the upload volumes. The first read of environment connects, uploads every volume and installs an
 * auto-upload listener whose mappings pair each local root with its remote root. Callers poll
 * waitForUploadChanges before each use, and dispose shuts the environment down only if it was ever
 * prepared.
 */
package com.intellij.docker.ssh.remoteRun

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetProgressIndicatorAdapter
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest
import com.jetbrains.plugins.webDeployment.autoupload.AutoUploadAsyncFileListener
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.plugins.webDeployment.config.WebServerConfig

internal class SshLongTermEnvironmentHelper(
  project: Project,
  sshConfig: SshConfig,
  volumes: List<TargetEnvironment.UploadRoot>,
) : Disposable {
  val webServerConfig: WebServerConfig
  val request: SshRemoteEnvironmentRequest

  init {
    webServerConfig = WebServerConfig(WebServerConfig.getNextId()).apply {
      setIsProjectLevel(true)
      setFileTransferConfig(FileTransferConfig().also { it.setSshConfig(sshConfig) })
    }
    request = createSshRequest(project, sshConfig, webServerConfig).also { it.uploadVolumes.addAll(volumes) }
  }

  val environment: TargetEnvironment by lazy {
    val creatingMappingConfig = PublishConfig(null).also {
      it.setAutoUploadState(PublishConfig.AutoUploadState.ALWAYS)
    }

    val r = request.prepareEnvironment(TargetProgressIndicatorAdapter(createEmptyIndicator()))
    val mapping = mutableListOf<DeploymentPathMapping>()
    // Each volume is uploaded whole once, from its root ".", and then recorded as a mapping so the
    // listener can later send single changed files to the matching remote place.
    for ((volume, uploadable) in r.uploadVolumes) {
      uploadable.upload(".", TargetProgressIndicatorAdapter(createEmptyIndicator()))
      DeploymentPathMapping().also {
        mapping.add(it)
        it.localPath = volume.localRootPath.toString()
        it.deployPath = uploadable.targetRoot
      }
    }

    creatingMappingConfig.setPathMappings(webServerConfig.id, mapping)
    // The listener is stored before the volatile flag is set below, so a thread that sees the flag
    // as true also sees the listener.
    val createdListener = AutoUploadAsyncFileListener(project, creatingMappingConfig, listOf(webServerConfig), null).also { myListener = it }
    LocalFileSystem.getInstance().addVirtualFileListener(createdListener)
    Disposer.register(this, createdListener)
    myEnvironmentInitialized = true
    r
  }

  @Volatile
  private var myEnvironmentInitialized = false
  private lateinit var myListener: AutoUploadAsyncFileListener

  fun waitForUploadChanges() {
    // Before the environment exists there is no listener and nothing to wait for; after that, this
    // polls every 300 ms until the listener reports no pending file for this server.
    if (myEnvironmentInitialized) {
      while (!myListener.allChangedFilesAreUploaded(webServerConfig.id!!)) {
        Thread.sleep(300)
      }
    }
  }

  override fun dispose() {
    // Checking the flag keeps dispose from running the lazy setup just to shut it down; the
    // listener is disposed separately as a child of this helper.
    if (myEnvironmentInitialized) {
      environment.shutdown()
    }
  }
}
